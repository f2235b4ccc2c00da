/*
 * Robolectric tests that open the habit detail screen by tapping a habit row on the main screen,
 * then check what that screen shows and what it writes back. Each test seeds or reuses data
 * through the base class, starts the main screen, and uses follow to get each started screen or
 * popup in a callback. The tests check the month calendar cells, the monthly record and rate with
 * month paging, deletion through the habit menu, the memo add/edit/delete popups, and the alarm
 * toggle. Results are checked in the views and also in stored event columns, which are read back
 * by position.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.view.popup.PopupHabitMenu;
import com.pelrivik.habit.view.popup.PopupMemoAdd;
import com.pelrivik.habit.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HabitDetailActivityTest extends AppTestBase {

    /**
     * Seeds two habits in a new category. "Read" repeats from the 1st of this month with goal 2
     * and has two completion rows. "Call mom" has a repeat pinned to today, and its detail screen
     * hides the calendar and statistics blocks.
     */
    @Test
    public void rowTapShowsMonthRecordAndTodoHidesCalendar() throws Exception {
        // This pattern matches the date strings the database calls below take and store.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar first = Calendar.getInstance();
        // Starting from day 1 lets the test work out which grid cell holds the 1st, and how many
        // days the month has.
        first.set(Calendar.DAY_OF_MONTH, 1);
        // A clone, because Calendar is mutable and adding a day to the original would move the 1st
        // as well.
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.DATE, 1);
        Calendar today = Calendar.getInstance();
        // The cast narrows the long row id. The assertions below expect the green drawables for
        // this category.
        int health = (int) db().createCategory("Health", 2, 1);
        // daily from the 1st, goal 2: the 1st done, the 2nd half done, the rest missed
        int read = (int) db().createEvent(health, "Read", 0, day.format(first.getTime()), null, null, null, 0, 2, 1, day.format(first.getTime()));
        // A wildcard in every repeat field, so the habit matches every day from its start date.
        db().createRepeat(read, day.format(first.getTime()), 0, "*", "*", "*", "*", "*");
        // Progress 2 of goal 2 on the 1st, so that day counts as fully done.
        db().createComplete(read, 2, 2, day.format(first.getTime()));
        // Progress 1 of goal 2 on the 2nd, so that day counts as partly done.
        db().createComplete(read, 1, 2, day.format(second.getTime()));
        int call = (int) db().createEvent(health, "Call mom", 1, day.format(today.getTime()), null, null, null, 0, 1, 2, day.format(today.getTime()));
        // Every repeat field is pinned to today's value. The month gets +1 because Calendar.MONTH
        // is zero-based, while the stored field is one-based.
        db().createRepeat(call, day.format(today.getTime()), 0, String.valueOf(today.get(Calendar.YEAR)),
                String.valueOf(today.get(Calendar.MONTH) + 1), String.valueOf(today.get(Calendar.WEEK_OF_MONTH)),
                String.valueOf(today.get(Calendar.DAY_OF_WEEK)), String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
        // Both preferences are written before startMain so the main screen reads them as it
        // starts. The selected category makes the list show Health's habits.
        MApp.getMAppContext().getDataManager().setPrefBoolean("first_guide_localization", true);
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", health);
        MainActivity main = startMain();

        tap(row(main, "Read"));
        follow(main, HabitDetailActivity.class, detail -> {
            assertEquals("Read", text(detail, R.id.textTitle));
            assertEquals("Health", text(detail, R.id.textCategory));
            assertEquals(R.drawable.category_btn_green_small_selected, background(detail.findViewById(R.id.imgCategoryColor)));
            RecyclerView grid = detail.findViewById(R.id.listCalendar);
            // DAY_OF_WEEK is 1 for Sunday, so the 1st lands in cell DAY_OF_WEEK - 1. For example,
            // a month starting on a Wednesday (4) puts the 1st in cell 3, the 2nd in cell 4 and
            // the 3rd in cell 5.
            int cell = first.get(Calendar.DAY_OF_WEEK) - 1;
            // The three cells expect three different backgrounds: full completion, partial
            // completion, and no completion row.
            assertEquals(R.drawable.category_btn_green_large_selected, background(grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.textDate)));
            assertEquals(R.drawable.category_btn_green_large, background(grid.findViewHolderForAdapterPosition(cell + 1).itemView.findViewById(R.id.textDate)));
            assertEquals(R.drawable.menu_select_btn, background(grid.findViewHolderForAdapterPosition(cell + 2).itemView.findViewById(R.id.textDate)));
            // The month's possible total is goal × days. For a 31-day month that is 62, and the
            // record is 2 + 1 = 3 completions.
            int total = 2 * first.getActualMaximum(Calendar.DAY_OF_MONTH);
            assertEquals("3 / " + total, text(detail, R.id.textMonthRecord));
            // Using the same numbers, 3 / 62 × 100 formats as "4.84 %", with the space and literal
            // percent sign coming from the pattern.
            assertEquals(String.format(Locale.getDefault(), "%.2f %%", 3f / total * 100f), text(detail, R.id.textMonthRate));

            // The previous month is before the habit's start date, so both counts are zero. The
            // rate is then the plain "0%", not the two-decimal format.
            detail.findViewById(R.id.btnMonthLeft).performClick();
            idle();
            Calendar previous = (Calendar) first.clone();
            previous.add(Calendar.MONTH, -1);
            assertEquals(new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(previous.getTime()), text(detail, R.id.textMonthLabel));
            assertEquals("0 / 0", text(detail, R.id.textMonthRecord));
            assertEquals("0%", text(detail, R.id.textMonthRate));
            // Two clicks right from the previous month land on the month after the current one.
            // There the habit is scheduled but has nothing done, for example "0 / 60" for a 30-day
            // month.
            detail.findViewById(R.id.btnMonthRight).performClick();
            detail.findViewById(R.id.btnMonthRight).performClick();
            idle();
            Calendar next = (Calendar) first.clone();
            next.add(Calendar.MONTH, 1);
            assertEquals("0 / " + 2 * next.getActualMaximum(Calendar.DAY_OF_MONTH), text(detail, R.id.textMonthRecord));
        });

        tap(row(main, "Call mom"));
        follow(main, HabitDetailActivity.class, detail -> {
            // For the one-off habit, both the calendar and the statistics blocks are expected to
            // be gone entirely, not just hidden.
            assertEquals(View.GONE, detail.findViewById(R.id.layoutCalendar).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.layoutStatics).getVisibility());
        });
    }

    /**
     * Works on the guide habits the app seeds. Five rows left after one delete means six were
     * present before.
     */
    @Test
    public void menuDeleteRemovesHabitFromEveryList() throws Exception {
        MainActivity main = startMain();
        String name = app.getString(R.string.guide_habit_4);
        tap(row(main, name));
        follow(main, HabitDetailActivity.class, detail -> {
            detail.findViewById(R.id.btnMenu).performClick();
            follow(detail, PopupHabitMenu.class, menu -> menu.findViewById(R.id.btnDelete).performClick());
        });

        assertEquals(5, rowNames(main).size());
        assertFalse(rowNames(main).contains(name));
        // Reading events again with 0 checks that the habit also left storage, not only the
        // on-screen list.
        Cursor all = db().fetchAllEvent(0);
        assertEquals(5, all.getCount());
        all.close();
    }

    /**
     * Walks through memo editing. An empty confirm is refused with a hint toast and no write. A
     * typed memo is saved, then edited, and the delete confirmation restores the placeholder text.
     */
    @Test
    public void memoIsAddedEditedAndDeleted() throws Exception {
        MainActivity main = startMain();
        String name = app.getString(R.string.guide_habit_2);
        tap(row(main, name));
        follow(main, HabitDetailActivity.class, detail -> {
            assertEquals(app.getString(R.string.sample_memo), text(detail, R.id.textMemo));
            detail.findViewById(R.id.textMemo).performClick();
            follow(detail, PopupMemoAdd.class, popup -> {
                popup.findViewById(R.id.btnConfirm).performClick();
                assertEquals(app.getString(R.string.memo_add_hint), ShadowToast.getTextOfLatestToast());
                // The popup stays open after the refused confirm, so the second confirm below
                // still goes to this same popup.
                assertFalse(popup.isFinishing());
                // Column 7 holds the memo. It is null before anything is saved, even though the
                // screen shows the sample placeholder text.
                assertNull(column(name, 7));
                ((EditText) popup.findViewById(R.id.editText)).setText("Ten pages");
                popup.findViewById(R.id.btnConfirm).performClick();
            });
            assertEquals("Ten pages", text(detail, R.id.textMemo));
            assertEquals("Ten pages", column(name, 7));

            detail.findViewById(R.id.btnEdit).performClick();
            follow(detail, PopupMemoAdd.class, popup -> {
                assertEquals("Ten pages", text(popup, R.id.editText));
                ((EditText) popup.findViewById(R.id.editText)).setText("Twenty pages");
                popup.findViewById(R.id.btnConfirm).performClick();
            });
            assertEquals("Twenty pages", text(detail, R.id.textMemo));
            assertEquals("Twenty pages", column(name, 7));

            detail.findViewById(R.id.btnDelete).performClick();
            follow(detail, PopupSelection.class, popup -> popup.findViewById(R.id.btnPopupFirst).performClick());
            // After deletion the placeholder comes back and the edit button is removed from the
            // layout.
            assertEquals(app.getString(R.string.sample_memo), text(detail, R.id.textMemo));
            assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
            // The deleted memo is stored as an empty string, unlike the null it started as.
            assertEquals("", column(name, 7));
        });
    }

    /**
     * Column 9 holds the alarm flag, read back as the strings "1" and "0". The guide habit used
     * here starts with its alarm off.
     */
    @Test
    public void alarmButtonTurnsAlarmFlagOnAndOff() throws Exception {
        MainActivity main = startMain();
        String name = app.getString(R.string.guide_habit_5);
        tap(row(main, name));
        follow(main, HabitDetailActivity.class, detail -> {
            assertEquals(app.getString(R.string.habit_add_alarm_Off), text(detail, R.id.btnAlarmOnOff));
            detail.findViewById(R.id.btnAlarmOnOff).performClick();
            assertEquals(app.getString(R.string.habit_add_alarm_On), text(detail, R.id.btnAlarmOnOff));
            assertEquals("1", column(name, 9));
            detail.findViewById(R.id.btnAlarmOnOff).performClick();
            assertEquals(app.getString(R.string.habit_add_alarm_Off), text(detail, R.id.btnAlarmOnOff));
            assertEquals("0", column(name, 9));
        });
    }

    /**
     * Returns the drawable resource id the view's background was inflated from, as recorded by the
     * Robolectric shadow. This lets the tests compare backgrounds against R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
