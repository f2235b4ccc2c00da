/*
 * Robolectric tests for adding, choosing, reordering, renaming and removing categories through the
 * side menu, the category chooser, the add screen and the calendar. They check the names shown in
 * each list, rows read back from the database, the stored selected_category value and toast texts.
 * Starting MainActivity leaves two guide categories (guide_habit_category and
 * guide_habit_category2), which head the lists until they are removed. A colour button numbered N
 * is stored as index N-1 in column 2 of a category row: btnColor5 gives 4, btnColor7 gives 6 and
 * btnColor15 gives 14. count() reads a cursor's size and closes it, and holder() finds a row's
 * ViewHolder for the drag callback.
 */
package com.pelrivik.habit.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.view.activity.CalendarActivity;
import com.pelrivik.habit.view.activity.HabitAddActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A phone-sized screen, so every list row gets laid out. */
@Config(qualifiers = "w411dp-h891dp")
public class CategoryPopupsTest extends AppTestBase {
    /**
     * The date is formatted once as yyyy-MM-dd with Locale.US, so the string does not depend on
     * the device locale. It is used for event, repeat and completion dates.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Test
    public void sideMenuAddsACategoryShownInTheMenuTheChooserAndTheMainScreen() {
        // Starting main leaves the two guide categories in front of any category added later.
        Activity main = startMain();
        String guide = app.getString(R.string.guide_habit_category);
        String guide2 = app.getString(R.string.guide_habit_category2);

        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            menu.findViewById(R.id.btnAdd).performClick();
            follow(menu, PopupCategoryAdd.class, add -> {
                ((EditText) add.findViewById(R.id.editTitle)).setText("Reading");
                // btnColor5 is read back as colour 4 below, showing that buttons count from 1 and
                // stored indexes count from 0.
                add.findViewById(R.id.btnColor5).performClick();
                add.findViewById(R.id.btnConfirm).performClick();
            });
            assertEquals(app.getString(R.string.category_add_complete2), ShadowToast.getTextOfLatestToast());
            RecyclerView list = menu.findViewById(R.id.listEdit);
            // The new category is added after the two guide categories, so it sits at position 2.
            assertEquals(Arrays.asList(guide, guide2, "Reading"), names(list));
            // Clicking row 2 selects Reading, which is why main shows it as the current category
            // afterwards.
            row(list, 2).performClick();
        });

        assertEquals("Reading", ((TextView) main.findViewById(R.id.textCategory)).getText().toString());
        // selected_category holds the chosen category's database id, so it can be used to look up
        // that row's colour.
        int reading = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        assertEquals(4, MApp.getMAppContext().getDatabase().getCategoryColor(reading));
        // A newly started chooser still lists Reading, so the category was stored and not only
        // kept in the menu's list.
        PopupCategorySelect chooser = start(PopupCategorySelect.class, new Intent(app, PopupCategorySelect.class));
        assertEquals(Arrays.asList(guide, guide2, "Reading"), names(chooser.findViewById(R.id.listEdit)));
    }

    @Test
    public void chooserAddsACategoryOnlyWithANameOfTwoToFifteenCharacters() {
        DBManager db = MApp.getMAppContext().getDatabase();
        db.createCategory("Work", 3, 1);
        PopupCategorySelect chooser = start(PopupCategorySelect.class, new Intent(app, PopupCategorySelect.class));

        chooser.findViewById(R.id.btnCategoryAdd).performClick();
        follow(chooser, PopupCategoryAdd.class, add -> {
            EditText title = add.findViewById(R.id.editTitle);
            // "a" has 1 character and "Sixteen letters!" has 16, both outside 2 to 15. Each shows
            // category_add_err_name and leaves the popup open.
            for (String bad : new String[]{"a", "Sixteen letters!"}) {
                title.setText(bad);
                add.findViewById(R.id.btnConfirm).performClick();
                assertEquals(app.getString(R.string.category_add_err_name), ShadowToast.getTextOfLatestToast());
                assertFalse(add.isFinishing());
            }
            // "Evening reading" has exactly 15 characters, the longest length that is accepted.
            title.setText("Evening reading");
            add.findViewById(R.id.btnColor15).performClick();
            add.findViewById(R.id.btnConfirm).performClick();
        });

        assertEquals(app.getString(R.string.category_add_complete2), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Work", "Evening reading"), names(chooser.findViewById(R.id.listEdit)));
        Cursor stored = db.fetchAllCategory();
        // There are two rows: Work and the new one. No guide categories exist because MainActivity
        // was never started in this test.
        assertEquals(2, stored.getCount());
        stored.moveToLast();
        // Column 2 holds the colour index, and btnColor15 is stored as 14.
        assertEquals(14, stored.getInt(2));
        stored.close();
    }

    @Test
    public void manageReordersByTheHandleAndRenamesAndTheOrderOutlivesARestart() {
        Activity main = startMain();
        String guide = app.getString(R.string.guide_habit_category);
        // Work is created after the guide categories exist, so it appears at row 2 of the manage
        // list.
        MApp.getMAppContext().getDatabase().createCategory("Work", 1, 3);

        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            menu.findViewById(R.id.btnManage).performClick();
            follow(menu, PopupCategoryManage.class, manage -> {
                RecyclerView list = manage.findViewById(R.id.listEdit);
                // drag Work up to the top by its handle
                row(list, 2).findViewById(R.id.btnSort).dispatchTouchEvent(
                        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                // onMove is called straight on the list's touch callback, one step at a time.
                // After the first step Work is at position 1, and idle() lets the adapter settle
                // before that holder is looked up again.
                callback(list).onMove(list, holder(list, 2), holder(list, 1));
                idle();
                callback(list).onMove(list, holder(list, 1), holder(list, 0));
                idle();
                // rename and recolour the second guide category
                row(list, 2).findViewById(R.id.layoutCategoryList).performClick();
                follow(manage, PopupCategoryAdd.class, edit -> {
                    assertEquals(app.getString(R.string.category_edit_title),
                            ((TextView) edit.findViewById(R.id.textTitle)).getText().toString());
                    EditText title = edit.findViewById(R.id.editTitle);
                    assertEquals(app.getString(R.string.guide_habit_category2), title.getText().toString());
                    title.setText("Home");
                    edit.findViewById(R.id.btnColor7).performClick();
                    edit.findViewById(R.id.btnConfirm).performClick();
                });
                assertEquals(Arrays.asList("Work", guide, "Home"), names(list));
                // Confirm saves the new order, and the side menu then shows the same order.
                manage.findViewById(R.id.btnConfirm).performClick();
            });
            assertEquals(Arrays.asList("Work", guide, "Home"), names(menu.findViewById(R.id.listEdit)));
        });

        MApp.getMAppContext().closeDatabase(); // restart: the database is opened afresh
        PopupCategorySelect chooser = start(PopupCategorySelect.class, new Intent(app, PopupCategorySelect.class));
        // The order comes back unchanged after the database is reopened, so it was written to
        // storage.
        assertEquals(Arrays.asList("Work", guide, "Home"), names(chooser.findViewById(R.id.listEdit)));
        Cursor stored = MApp.getMAppContext().getDatabase().fetchAllCategory();
        stored.moveToLast();
        assertEquals(6, stored.getInt(2)); // the seventh colour
        stored.close();
    }

    @Test
    public void removedCategoriesAndTheirHabitsLeaveEveryListOnlyAfterConfirming() {
        Activity main = startMain();
        String guide2 = app.getString(R.string.guide_habit_category2);
        DBManager db = MApp.getMAppContext().getDatabase();
        // Right after start, selected_category points at the first guide category. Its id is kept
        // so its habits can be counted before and after removal.
        int guide = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        int work = (int) db.createCategory("Work", 1, 3);
        // standup is a habit under Work with today's date and a repeat row, and it is the only
        // habit expected to remain.
        int standup = (int) db.createEvent(work, "standup", 0, TODAY, null, "", null, 0, 1,
                db.getNextEventOrder(), TODAY + " 09:00:00");
        db.createRepeat(standup, TODAY, 0, "*", "*", "*", "*", "*");

        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            menu.findViewById(R.id.btnManage).performClick();
            follow(menu, PopupCategoryManage.class, manage -> {
                RecyclerView list = manage.findViewById(R.id.listEdit);
                // Deleting row 0 removes the first guide category from the list at once, but its
                // habits stay in the database until the removal is confirmed.
                row(list, 0).findViewById(R.id.btnDelete).performClick();
                idle();
                assertEquals(Arrays.asList(guide2, "Work"), names(list));
                // rename the category that moved up into the removed one's place
                row(list, 0).findViewById(R.id.layoutCategoryList).performClick();
                follow(manage, PopupCategoryAdd.class, edit -> {
                    ((EditText) edit.findViewById(R.id.editTitle)).setText("Home");
                    edit.findViewById(R.id.btnColor7).performClick();
                    edit.findViewById(R.id.btnConfirm).performClick();
                });
                assertEquals(Arrays.asList("Home", "Work"), names(list));

                manage.findViewById(R.id.btnConfirm).performClick();
                // btnPopupSecond declines the question, so the manage popup stays open and nothing
                // is deleted yet.
                follow(manage, PopupSelection.class, ask -> ask.findViewById(R.id.btnPopupSecond).performClick());
                assertFalse(manage.isFinishing()); // declined: nothing removed yet
                // The first guide category still holds its six habits after the refusal.
                assertEquals(6, count(db.fetchAllEvent(guide)));

                manage.findViewById(R.id.btnConfirm).performClick();
                // btnPopupFirst accepts the removal, and the manage popup finishes.
                follow(manage, PopupSelection.class, ask -> ask.findViewById(R.id.btnPopupFirst).performClick());
                assertTrue(manage.isFinishing());
            });
            // The selected category was removed, so selected_category is reset to -1.
            assertEquals(-1, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", 0));
            assertEquals(Arrays.asList("Home", "Work"), names(menu.findViewById(R.id.listEdit)));
            // Choosing the total row switches main to all categories.
            menu.findViewById(R.id.layoutTotalCategory).performClick();
        });

        // "All" now lists only the habit of the remaining categories
        RecyclerView mainList = main.findViewById(R.id.listHabit);
        assertEquals(Arrays.asList("standup"), names(mainList));
        // The removed category's habits were deleted together with it.
        assertEquals(0, count(db.fetchAllEvent(guide)));
        PopupCategorySelect chooser = start(PopupCategorySelect.class, new Intent(app, PopupCategorySelect.class));
        assertEquals(Arrays.asList("Home", "Work"), names(chooser.findViewById(R.id.listEdit)));
        Cursor stored = db.fetchAllCategory();
        stored.moveToFirst();
        // The first stored row is the renamed former guide2 category.
        assertEquals(6, stored.getInt(2)); // Home keeps its new colour
        stored.close();
    }

    @Test
    public void manageWithoutCategoriesOnlyShowsAToast() {
        PopupCategorySelect chooser = start(PopupCategorySelect.class, new Intent(app, PopupCategorySelect.class));
        // With no categories at all, the chooser shows textGuide.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.textGuide).getVisibility());

        chooser.findViewById(R.id.btnCategoryManage).performClick();
        assertEquals(app.getString(R.string.category_manage_no_category), ShadowToast.getTextOfLatestToast());
        // No manage screen is started when there is nothing to manage.
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());
    }

    @Test
    public void chooserFromTheAddScreenSetsTheCategoryItShowsAndSaves() {
        DBManager db = MApp.getMAppContext().getDatabase();
        db.createCategory("Work", 3, 1);
        int home = (int) db.createCategory("Home", 5, 2);
        // Clearing the static eventData and categoryData makes the add screen open with no
        // category chosen, shown as habit_add_category_none.
        DataManager.eventData = null;
        DataManager.categoryData = null;
        HabitAddActivity add = start(HabitAddActivity.class, new Intent(app, HabitAddActivity.class));
        assertEquals(app.getString(R.string.habit_add_category_none), text(add, R.id.textSelectCategory));

        add.findViewById(R.id.layoutSelectCategory).performClick();
        follow(add, PopupCategorySelect.class, chooser -> {
            RecyclerView list = chooser.findViewById(R.id.listEdit);
            // Opened from the add screen, the chooser has no total row.
            assertEquals(Arrays.asList("Work", "Home"), names(list)); // no "All" here
            row(list, 1).performClick();
        });

        assertEquals("Home", text(add, R.id.textSelectCategory));
        // leaving the add popup, then managing on the next visit, keeps "Home"
        add.findViewById(R.id.layoutSelectCategory).performClick();
        follow(add, PopupCategorySelect.class, chooser -> {
            chooser.findViewById(R.id.btnCategoryAdd).performClick();
            // The add popup is opened and left without confirming. Going back from the chooser
            // keeps Home selected.
            follow(chooser, PopupCategoryAdd.class, popup -> { });
            chooser.findViewById(R.id.btnBack).performClick();
        });
        add.findViewById(R.id.layoutSelectCategory).performClick();
        follow(add, PopupCategorySelect.class, CategoryPopupsTest::manageAndLeave);
        assertEquals("Home", text(add, R.id.textSelectCategory));
        ((EditText) add.findViewById(R.id.editTitle)).setText("dishes");
        add.findViewById(R.id.btnConfirm).performClick();
        // The saved habit is stored under Home, the category the chooser set.
        assertEquals(1, count(db.fetchAllEvent(home)));
    }

    @Test
    public void chooserFromTheCalendarOffersAllWhichChangesTheGridAndTheSelection() {
        DBManager db = MApp.getMAppContext().getDatabase();
        int work = (int) db.createCategory("Work", 2, 1);
        int home = (int) db.createCategory("Home", 5, 2);
        daily(db, work, "standup", 1, TODAY);
        // Only dishes under Home is completed today. Work's standup is not, so today is done for
        // Work alone and half done across all categories.
        db.createComplete(daily(db, home, "dishes", 1, TODAY), 1, 1, TODAY);
        // The calendar opens filtered to Work.
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", work);
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app, CalendarActivity.class));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertBackground(R.drawable.menu_select_btn_today, cell(calendar, today)); // Work: nothing done

        calendar.findViewById(R.id.layoutSelectCategory).performClick();
        follow(calendar, PopupCategorySelect.class, chooser -> {
            RecyclerView list = chooser.findViewById(R.id.listEdit);
            // Opened from the calendar, the chooser puts the total row first, ahead of the stored
            // categories.
            assertEquals(Arrays.asList(app.getString(R.string.side_menu_total_category), "Work", "Home"), names(list));
            row(list, 0).performClick();
        });

        assertEquals(app.getString(R.string.side_menu_total_category), text(calendar, R.id.textSelectCategory));
        // Choosing the total row stores selected_category as 0.
        assertEquals(0, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
        assertBackground(R.drawable.category_btn_blue_today, cell(calendar, today)); // All: half done
        // With all categories selected, the goal list shows habits from both Work and Home.
        assertEquals(Arrays.asList("standup", "dishes"), names(calendar.findViewById(R.id.listGoal)));

        // managing the categories from the chooser keeps "All"
        calendar.findViewById(R.id.layoutSelectCategory).performClick();
        follow(calendar, PopupCategorySelect.class, CategoryPopupsTest::manageAndLeave);
        assertEquals(app.getString(R.string.side_menu_total_category), text(calendar, R.id.textSelectCategory));
        // After a manage round trip without changes, selected_category is still 0.
        assertEquals(0, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
    }

    /** Opens the manage screen from the chooser, confirms it unchanged, then leaves the chooser. */
    private static void manageAndLeave(PopupCategorySelect chooser) {
        chooser.findViewById(R.id.btnCategoryManage).performClick();
        // Confirm is pressed with no changes, so the chooser's selection should stay as it was.
        follow(chooser, PopupCategoryManage.class, manage -> manage.findViewById(R.id.btnConfirm).performClick());
        chooser.findViewById(R.id.btnBack).performClick();
    }

    private static int count(Cursor cursor) {
        // The size is read before the cursor is closed, which lets callers pass a fetch result
        // straight in without leaking the cursor.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // This can return null for a position that has no bound view holder.
        return list.findViewHolderForAdapterPosition(position);
    }
}
