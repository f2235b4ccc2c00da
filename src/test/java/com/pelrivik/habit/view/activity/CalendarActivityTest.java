/*
 * Tests the monthly calendar screen under Robolectric. The month grid shows, through each day
 * cell's background, whether the selected category's habits are due that day and how far they are
 * done. The list below shows the chosen day's habits. Swipes add or undo a completion and a drag
 * reorders. The tests seed a category, events, repeat rules and completions through DBManager and
 * set "selected_category". They then drive the grid, the month buttons and the list, calling the
 * ItemTouchHelper callback directly.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.view.popup.PopupMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A phone-sized screen, so the lists below the month grid get their rows laid out. */
@Config(qualifiers = "w411dp-h891dp")
public class CalendarActivityTest extends AppTestBase {

    @Test
    public void menuOpensCalendarWhereASwipeCompletesTodayAndMainReloads() {
        Activity main = startMain();
        main.findViewById(R.id.btnMenu).performClick();
        // The month button in the popup menu starts CalendarActivity from the main screen, so it
        // is followed from main.
        follow(main, PopupMenu.class, menu -> menu.findViewById(R.id.btnMonth).performClick());

        follow(main, CalendarActivity.class, calendar -> {
            assertEquals(app.getString(R.string.guide_habit_category), text(calendar, R.id.textSelectCategory));
            RecyclerView list = calendar.findViewById(R.id.listGoal);
            // The guide category holds six habits, all listed for today.
            assertEquals(6, list.getAdapter().getItemCount());
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // the six guide habits are due today and none is done: today is marked, nothing done
            assertBackground(R.drawable.menu_select_btn_today, cell(calendar, today));

            // A right swipe on the first row adds one completion to that habit.
            swipe(list, 0, ItemTouchHelper.RIGHT);
            assertBackground(R.drawable.category_btn_blue_today, cell(calendar, today)); // partly done
            // Going back makes the main screen reload, as the check after this block shows.
            calendar.findViewById(R.id.btnBack).performClick();
        });

        RecyclerView mainList = main.findViewById(R.id.listHabit);
        // the main list reloaded: the completed habit moved to the bottom
        assertEquals(app.getString(R.string.guide_habit_1),
                text(row(mainList, mainList.getAdapter().getItemCount() - 1), R.id.textContents));
    }

    @Test
    public void gridColoursLastMonthByCompletionAndMonthButtonsMove() {
        DBManager db = MApp.getMAppContext().getDatabase();
        // createCategory returns the new row id as a long; it is narrowed to int to store as the
        // selected category.
        int category = (int) db.createCategory("Run", 2, 1);
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String ym = new SimpleDateFormat("yyyy-MM", Locale.US).format(last.getTime());
        // goal 2 a day from the 1st to the 3rd: the 1st done, the 2nd half done, the 3rd not done
        int event = (int) db.createEvent(category, "stretch", 0, ym + "-01", ym + "-03", "", null, 0, 2,
                db.getNextEventOrder(), ym + "-01 09:00:00");
        // With the event ending on the 3rd, day 4 of that month is not due.
        db.createRepeat(event, ym + "-01", 0, "*", "*", "*", "*", "*");
        // Two of two done gives the filled large green cell; one of two on the 2nd gives the plain
        // large green cell; nothing on the 3rd gives the menu_select_btn background.
        db.createComplete(event, 2, 2, ym + "-01");
        db.createComplete(event, 1, 2, ym + "-02");
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app, CalendarActivity.class));

        // idle() lets the grid redraw for the previous month before its cells are read.
        calendar.findViewById(R.id.btnMonthLeft).performClick();
        idle();
        assertEquals(month(last.getTime()), text(calendar, R.id.textMonthLabel));
        assertBackground(R.drawable.category_btn_green_large_selected, cell(calendar, 1));
        assertBackground(R.drawable.category_btn_green_large, cell(calendar, 2));
        assertBackground(R.drawable.menu_select_btn, cell(calendar, 3));
        assertNull(cell(calendar, 4).getBackground()); // nothing due

        // Two right taps from last month reach next month.
        calendar.findViewById(R.id.btnMonthRight).performClick();
        calendar.findViewById(R.id.btnMonthRight).performClick();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(month(next.getTime()), text(calendar, R.id.textMonthLabel));

        // The today button returns to the current month, where today's cell is marked whether or
        // not anything is due.
        calendar.findViewById(R.id.btnToday).performClick();
        idle();
        assertEquals(month(new Date()), text(calendar, R.id.textMonthLabel));
        assertBackground(R.drawable.menu_select_btn_today,
                cell(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void tappedDayListsItsHabitsForSwipesDragAndDetail() {
        DBManager db = MApp.getMAppContext().getDatabase();
        int category = (int) db.createCategory("Home", 3, 1);
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        String from = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime());
        // water and read are daily from the first of last month. The checks below show water's
        // goal as 2, since one swipe shows "1/2".
        int water = daily(db, category, "water", 2, from);
        int read = daily(db, category, "read", 1, from);
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app, CalendarActivity.class));

        Calendar day = Calendar.getInstance();
        // Uses the 1st of this month, or the 2nd when today is the 1st, so the tapped day is never
        // today.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        click(cell(calendar, day.get(Calendar.DAY_OF_MONTH)));
        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(day.getTime()),
                text(calendar, R.id.textSelectedDate));
        RecyclerView list = calendar.findViewById(R.id.listGoal);
        // Both habits are due on the tapped day.
        assertEquals(2, list.getAdapter().getItemCount());

        swipe(list, 0, ItemTouchHelper.RIGHT);
        assertEquals("1/2", text(row(list, 0), R.id.textProgress));
        assertEquals(1, db.progressComplete(water, day.getTime()));
        // A left swipe undoes the completion and shows the undo toast.
        swipe(list, 0, ItemTouchHelper.LEFT);
        assertEquals(app.getString(R.string.home_habit_undo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.progressComplete(water, day.getTime()));
        // With nothing done there is nothing to undo, so no second toast appears.
        swipe(list, 0, ItemTouchHelper.LEFT); // nothing left to undo
        assertEquals(1, ShadowToast.shownToastCount());

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // onMove swaps rows 0 and 1. Tapping the cell again reloads from the database, so "read"
        // on top shows the new order was saved.
        callback(list).onMove(list, first, second);
        idle();
        click(cell(calendar, day.get(Calendar.DAY_OF_MONTH))); // reloads from the database
        assertEquals("read", text(row(list, 0), R.id.textContents));

        // Tapping a row opens the detail screen for a result. DataManager.eventData then holds the
        // tapped habit's id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(HabitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(read, DataManager.eventData.eventID);
    }

    @Test
    public void withoutCategoriesShowsNoneAnEmptyGridAndReturnsCanceled() {
        // No category has been created in this test.
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app, CalendarActivity.class));

        assertEquals(app.getString(R.string.habit_add_category_none), text(calendar, R.id.textSelectCategory));
        assertEquals(View.GONE, calendar.findViewById(R.id.imgCategoryColor).getVisibility());
        // With no habits, day 1 has no background, like any day with nothing due.
        assertNull(cell(calendar, 1).getBackground());
        assertEquals(0, ((RecyclerView) calendar.findViewById(R.id.listGoal)).getAdapter().getItemCount());

        calendar.findViewById(R.id.btnBack).performClick();
        // Backing out without any change reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calendar).getResultCode());
    }

    private static String month(Date date) {
        return new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(date);
    }

    /** Taps the grid cell around the date. */
    private static void click(TextView date) {
        ((View) date.getParent()).performClick();
        idle();
    }

    /**
     * Calls onSwiped directly instead of simulating a touch gesture, then idles so the list and
     * database updates run.
     */
    private static void swipe(RecyclerView list, int position, int direction) {
        callback(list).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
        idle();
    }
}
