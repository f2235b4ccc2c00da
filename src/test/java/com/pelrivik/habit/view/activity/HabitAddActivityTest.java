/*
 * Tests the add/edit habit form reached from MainActivity under Robolectric. The tests fill in the
 * title, start and end dates, time, goal, and daily, weekly or monthly repeat rules through the
 * form's date and time pickers and number pad popup, then confirm. They then use
 * fetchEventFromDate to read back which habits fall on which days and what was stored. Other tests
 * open the form for editing, by a double tap on a main row or from the detail screen's menu.
 * Saving a goal change first asks in a PopupSelection whether to clear history. addHabit, pickDate
 * and pad wrap those dialog steps; assertOn compares sorted name lists.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.view.popup.PopupCategorySelect;
import com.pelrivik.habit.view.popup.PopupHabitMenu;
import com.pelrivik.habit.view.popup.PopupNumberPad;
import com.pelrivik.habit.view.popup.PopupSelectMonth;
import com.pelrivik.habit.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class HabitAddActivityTest extends AppTestBase {

    @Test
    public void eachRepeatRuleShowsTheHabitOnItsDaysOnly() throws Exception {
        MainActivity main = startMain();
        // start Mon 2030-04-01 for every habit; April 2030: week 1 is the 1st-6th, week 2 the 7th-13th
        addHabit(main, "every3", add -> {
            add.findViewById(R.id.layoutSelectCategory).performClick();
            follow(add, PopupCategorySelect.class, popup -> {
                RecyclerView list = popup.findViewById(R.id.listEdit);
                list.getChildAt(1).performClick();
            });
            add.findViewById(R.id.btnDateEnd).performClick();
            // every3 ends on Sunday 2030-04-07, so it appears on the 7th but not on the 10th.
            pickDate(2030, 4, 7);
            add.findViewById(R.id.btnTime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // 7:30 becomes the time part of the stored start, checked against column 6 below.
            time.updateTime(7, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            add.findViewById(R.id.btnRepeatNum).performClick();
            // Goal 2, checked as column 8 below.
            pad(add, R.id.btnLockNum2);
            add.findViewById(R.id.textDayRepeat).performClick();
            // Every 3 days from the 1st: the 1st, 4th and 7th.
            pad(add, R.id.btnLockNum3);
        });
        int category = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        assertEquals(app.getString(R.string.guide_habit_category2),
                ((TextView) main.findViewById(R.id.textCategory)).getText().toString());
        addHabit(main, "monWed", add -> {
            add.findViewById(R.id.textDayMon).performClick();
            // Mondays and Wednesdays: April 1, 3 and 10, and Wednesday May 1.
            add.findViewById(R.id.textDayWed).performClick();
        });
        addHabit(main, "days10and20", add -> {
            add.findViewById(R.id.textDaySpecial).performClick();
            follow(add, PopupSelectMonth.class, popup -> {
                // Days 10 and 20 of each month.
                popup.findViewById(R.id.textDay10).performClick();
                popup.findViewById(R.id.textDay20).performClick();
                popup.findViewById(R.id.btnConfirm).performClick();
            });
        });
        addHabit(main, "week2", add -> {
            add.findViewById(R.id.layoutRepeatWeekly).performClick();
            // Week 2 of April 2030 is the 7th to the 13th, so the 7th, 10th and 12th match and the
            // 14th does not.
            add.findViewById(R.id.textWeek2).performClick();
        });
        addHabit(main, "biweeklyFri", add -> {
            add.findViewById(R.id.layoutRepeatWeekly).performClick();
            add.findViewById(R.id.textWeekRepeat).performClick();
            pad(add, R.id.btnLockNum2);
            // Every second week on Friday from the 1st: April 5 and 19, but not the 12th.
            add.findViewById(R.id.textDayFri).performClick();
        });
        addHabit(main, "may", add -> {
            add.findViewById(R.id.layoutRepeatMonthly).performClick();
            // Only in May: on May 1, but on no April date and not on June 1.
            add.findViewById(R.id.textMonth5).performClick();
        });

        assertOn(category, "2030-04-01", "every3", "monWed");
        assertOn(category, "2030-04-02");
        assertOn(category, "2030-04-03", "monWed");
        assertOn(category, "2030-04-04", "every3");
        assertOn(category, "2030-04-05", "biweeklyFri");
        assertOn(category, "2030-04-07", "every3", "week2");
        // every3 ended on the 7th
        assertOn(category, "2030-04-10", "monWed", "days10and20", "week2");
        assertOn(category, "2030-04-12", "week2");
        assertOn(category, "2030-04-14");
        assertOn(category, "2030-04-19", "biweeklyFri");
        assertOn(category, "2030-04-20", "days10and20");
        assertOn(category, "2030-04-30");
        assertOn(category, "2030-05-01", "monWed", "may");
        assertOn(category, "2030-06-01");

        // On the 4th only every3 is due, so the first row is every3. Columns 5, 6 and 8 hold what
        // the checks show: end date, start date and time, and goal.
        Cursor every3 = db().fetchEventFromDate(category, date("2030-04-04"));
        every3.moveToFirst();
        assertEquals("2030-04-07", every3.getString(5));
        // Only the date, hour and minute are checked.
        assertTrue(every3.getString(6).startsWith("2030-04-01 07:30:"));
        assertEquals(2, every3.getInt(8));
        every3.close();
    }

    @Test
    public void todoShowsOnItsDayOnlyAndOpensForEditAsTodo() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnAdd).performClick();
        follow(main, HabitAddActivity.class, add -> {
            ((EditText) add.findViewById(R.id.editTitle)).setText("Call mom");
            add.findViewById(R.id.layoutTypeTodo).performClick();
            add.findViewById(R.id.btnConfirm).performClick();
        });

        assertTrue(rowNames(main).contains("Call mom"));
        View row = row(main, "Call mom");
        // Two quick taps on a row open the form for editing.
        row.performClick();
        row.performClick();
        follow(main, HabitAddActivity.class, add -> {
            assertEquals(app.getString(R.string.habit_add_eventdate), text(add, R.id.textDateStart));
            assertEquals(View.GONE, add.findViewById(R.id.layoutRepeat).getVisibility());
        });
        main.findViewById(R.id.layoutDay6).performClick();
        idle();
        assertFalse(rowNames(main).contains("Call mom"));
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DATE, 7);
        assertFalse(names(db().fetchEventFromDate(0, nextWeek.getTime())).contains("Call mom"));
    }

    @Test
    public void emptyTitleOrEndBeforeStartShowsToastAndSavesNothing() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnAdd).performClick();
        HabitAddActivity add = follow(main, HabitAddActivity.class, form -> {
            // Confirming with an empty title shows the guide toast.
            form.findViewById(R.id.btnConfirm).performClick();
            assertEquals(app.getString(R.string.habit_add_text_guide), ShadowToast.getTextOfLatestToast());

            ((EditText) form.findViewById(R.id.editTitle)).setText("late");
            form.findViewById(R.id.btnDateStart).performClick();
            pickDate(2030, 4, 10);
            form.findViewById(R.id.btnDateEnd).performClick();
            // An end date of the 9th before a start of the 10th shows the date warning.
            pickDate(2030, 4, 9);
            form.findViewById(R.id.btnConfirm).performClick();
            assertEquals(app.getString(R.string.habit_add_date_warning), ShadowToast.getTextOfLatestToast());
        });

        // The form stays open and nothing titled "late" is saved for its start date.
        assertFalse(add.isFinishing());
        assertFalse(names(db().fetchEventFromDate(0, date("2030-04-10"))).contains("late"));
    }

    @Test
    public void endDateAndTimeAreSavedAsTheButtonsShowThem() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnAdd).performClick();
        follow(main, HabitAddActivity.class, add -> {
            ((EditText) add.findViewById(R.id.editTitle)).setText("Stretch");
            add.findViewById(R.id.btnDateEnd).performClick();
            // Cancelling the end-date picker keeps "No end date", stored as null in column 5.
            cancelPicker();
            add.findViewById(R.id.btnTime).performClick();
            // Cancelling the time picker keeps "All day", stored as "" in column 6.
            cancelPicker();
            add.findViewById(R.id.btnConfirm).performClick();
        });
        assertNull(column("Stretch", 5)); // "No end date"
        assertEquals("", column("Stretch", 6)); // "All day"

        editStretch(main, add -> {
            add.findViewById(R.id.btnDateEnd).performClick();
            pickDate(2099, 1, 1);
            add.findViewById(R.id.btnConfirm).performClick();
            // Saving an edit asks in a PopupSelection; its first button goes ahead with the save.
            follow(add, PopupSelection.class, popup -> popup.findViewById(R.id.btnPopupFirst).performClick());
        });
        assertEquals("2099-01-01", column("Stretch", 5));

        // tapping the set end date clears it, and saving stores no end date
        editStretch(main, add -> {
            // Tapping an end date that is already set clears it and shows "No end date" again.
            add.findViewById(R.id.btnDateEnd).performClick();
            assertEquals(app.getString(R.string.habit_add_enddate_no), text(add, R.id.btnDateEnd));
            add.findViewById(R.id.btnConfirm).performClick();
        });
        assertNull(column("Stretch", 5));
    }

    private static void editStretch(MainActivity main, Consumer<HabitAddActivity> edit) {
        View row = row(main, "Stretch");
        row.performClick();
        row.performClick();
        follow(main, HabitAddActivity.class, edit);
    }

    /**
     * Both DatePickerDialog and TimePickerDialog extend AlertDialog, so either one's negative
     * button is found this way.
     */
    private static void cancelPicker() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void doubleTapOpensFilledFormAndRenameSavesAtOnce() throws Exception {
        MainActivity main = startMain();
        String name = app.getString(R.string.guide_habit_2);
        View row = row(main, name);
        row.performClick();
        row.performClick();
        follow(main, HabitAddActivity.class, add -> {
            assertEquals(app.getString(R.string.habit_edit_title), text(add, R.id.textTitle));
            assertEquals(name, text(add, R.id.editTitle));
            ((EditText) add.findViewById(R.id.editTitle)).setText("Walk");
            // A rename alone saves at once, with no PopupSelection, and the form finishes.
            add.findViewById(R.id.btnConfirm).performClick();
            assertTrue(add.isFinishing());
        });

        List<String> names = rowNames(main);
        assertTrue(names.contains("Walk"));
        assertFalse(names.contains(name));
    }

    @Test
    public void goalChangeFromDetailAsksThenClearsHistoryOnYesOnly() throws Exception {
        MainActivity main = startMain();
        String name = app.getString(R.string.guide_habit_3);
        // Column 0 is the habit's id, used for the completion records.
        int id = Integer.parseInt(column(name, 0));
        Date today = new Date();
        db().createComplete(id, 1, 1, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today));
        // A single tap opens the detail screen, unlike the double tap that opens the form.
        tap(row(main, name));
        follow(main, HabitDetailActivity.class, detail -> {
            detail.findViewById(R.id.btnMenu).performClick();
            follow(detail, PopupHabitMenu.class, menu -> menu.findViewById(R.id.btnEdit).performClick());
        });
        follow(main, HabitAddActivity.class, add -> {
            add.findViewById(R.id.btnRepeatNum).performClick();
            // The goal changes from 1 to 3.
            pad(add, R.id.btnLockNum3);
            add.findViewById(R.id.btnConfirm).performClick();
            // The second button keeps the form open. The stored goal stays 1 and today's
            // completion is kept.
            follow(add, PopupSelection.class, popup -> popup.findViewById(R.id.btnPopupSecond).performClick());
            assertFalse(add.isFinishing());
            assertEquals("1", column(name, 8));
            assertTrue(db().getCompleteID(id, today) > 0);

            add.findViewById(R.id.btnConfirm).performClick();
            // The first button saves goal 3 and removes today's completion, so getCompleteID
            // returns -1.
            follow(add, PopupSelection.class, popup -> popup.findViewById(R.id.btnPopupFirst).performClick());
            assertTrue(add.isFinishing());
        });

        assertEquals("3", column(name, 8));
        assertEquals(-1, db().getCompleteID(id, today));
    }

    /** Adds a habit from the main screen, starting on 2030-04-01, with the choices fill makes. */
    private void addHabit(MainActivity main, String title, Consumer<HabitAddActivity> fill) {
        main.findViewById(R.id.btnAdd).performClick();
        follow(main, HabitAddActivity.class, add -> {
            ((EditText) add.findViewById(R.id.editTitle)).setText(title);
            add.findViewById(R.id.btnDateStart).performClick();
            // Every habit added here starts on 2030-04-01, so the repeat checks share one start
            // date.
            pickDate(2030, 4, 1);
            fill.accept(add);
            add.findViewById(R.id.btnConfirm).performClick();
        });
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so April is passed as 3.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Taps one digit and confirms, so the values entered this way run only from 0 to 9.
     */
    private static void pad(Activity caller, int digit) {
        follow(caller, PopupNumberPad.class, pad -> {
            pad.findViewById(digit).performClick();
            pad.findViewById(R.id.btnConfirm).performClick();
        });
    }

    /**
     * Both lists are sorted so the cursor's row order doesn't matter; the day is the failure
     * message.
     */
    private static void assertOn(int category, String day, String... expected) throws Exception {
        List<String> names = names(db().fetchEventFromDate(category, date(day)));
        Collections.sort(names);
        List<String> sorted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(sorted);
        assertEquals(day, sorted, names);
    }

    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        // Starting before the first row, moveToNext visits each row; column 2 is the habit name.
        // The cursor is closed afterwards.
        while (cursor.moveToNext())
            names.add(cursor.getString(2));
        cursor.close();
        return names;
    }

    private static Date date(String day) throws Exception {
        // Parses to local midnight of that day, the date form that fetchEventFromDate is given.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day);
    }
}
