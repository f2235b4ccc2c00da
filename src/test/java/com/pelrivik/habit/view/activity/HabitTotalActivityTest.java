/*
 * Robolectric tests for the screen that lists every active habit, and for the month screen that
 * shares its list and month grid. Habits are written straight into the database through a small
 * helper that gives each one a wildcard daily repeat starting today. The screens are opened either
 * from the main menu or started directly. The tests then check list rows, category filtering
 * through the side menu, editing through detail → habit menu → add screen, and the layout of the
 * month grid. Some assertions read stored event columns by position to confirm the write went
 * through.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.view.popup.PopupHabitMenu;
import com.pelrivik.habit.view.popup.PopupMenu;
import com.pelrivik.habit.view.popup.PopupSideMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A phone-sized screen, so the lists below the month grid get their rows laid out. */
@Config(qualifiers = "w411dp-h891dp")
public class HabitTotalActivityTest extends AppTestBase {
    /**
     * Computed once when the class loads, with Locale.US so the digits and format stay fixed. It
     * serves both as each habit's start date and as the prefix of stored times.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Test
    public void menuOpensListOfActiveHabitsWithMemoTimeAndGoal() {
        Activity main = startMain();
        DBManager db = MApp.getMAppContext().getDatabase();
        // Reads the category the app saved as selected after the guide was seeded. The -1 default
        // is only returned if the key is missing.
        int guide = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        habit(db, guide, "push-ups", 3, 1, TODAY + " 07:30:00", "three sets");
        // The deleted habit is still created first, so the count of 7 shows that deleted rows are
        // filtered out rather than never written.
        db.deleteEvent(habit(db, guide, "old", 1, 0, "", null), TODAY + " 08:00:00");

        main.findViewById(R.id.btnMenu).performClick();
        follow(main, PopupMenu.class, menu -> menu.findViewById(R.id.btnTotal).performClick());
        follow(main, HabitTotalActivity.class, total -> {
            assertEquals(app.getString(R.string.guide_habit_category), text(total, R.id.textSelectCategory));
            RecyclerView list = total.findViewById(R.id.listHabit);
            assertEquals(7, list.getAdapter().getItemCount()); // six guide habits and push-ups, not the deleted one
            // Position 6 is last because the helper gives new habits the next order value, after
            // the guide habits.
            View row = list.findViewHolderForAdapterPosition(6).itemView;
            assertEquals("push-ups", text(row, R.id.textContents));
            // Goal 3 is shown as the number followed by the unit string.
            assertEquals("3" + app.getString(R.string.habit_add_repeat_num_unit), text(row, R.id.textProgress));
            // Only the clock part of the stored "… 07:30:00" is shown, in 12-hour form.
            assertEquals("07:30 AM", text(row, R.id.textTime));
            assertEquals("three sets", text(row, R.id.textMemo));
            View guideRow = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(app.getString(R.string.guide_habit_1_memo), text(guideRow, R.id.textMemo));
            // A goal of 1 hides the progress view entirely.
            assertEquals(View.GONE, guideRow.findViewById(R.id.textProgress).getVisibility()); // goal 1
            total.findViewById(R.id.btnBack).performClick();
        });
    }

    @Test
    public void editingFromTheListKeepsGoalThreeAndAlarmOn() {
        DBManager db = MApp.getMAppContext().getDatabase();
        int category = (int) db.createCategory("Fitness", 2, 1);
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category);
        int event = habit(db, category, "push-ups", 3, 1, "", null);
        // Only this category's one habit exists, so the habit is row 0.
        HabitTotalActivity total = start(HabitTotalActivity.class, new Intent(app, HabitTotalActivity.class));
        RecyclerView list = total.findViewById(R.id.listHabit);
        assertEquals("3" + app.getString(R.string.habit_add_repeat_num_unit),
                text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textProgress));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        follow(total, HabitDetailActivity.class, detail -> {
            detail.findViewById(R.id.btnMenu).performClick();
            follow(detail, PopupHabitMenu.class, menu -> menu.findViewById(R.id.btnEdit).performClick());
        });
        // The add screen is followed from the list screen.
        follow(total, HabitAddActivity.class, add -> {
            // The add screen opens pre-filled with the stored goal and alarm state.
            assertEquals("3" + app.getString(R.string.habit_add_repeat_num_unit), text(add, R.id.btnRepeatNum));
            assertEquals(app.getString(R.string.habit_add_alarm_On), text(add, R.id.btnAlarmOnOff));
            ((EditText) add.findViewById(R.id.editTitle)).setText("push-ups daily");
            add.findViewById(R.id.btnConfirm).performClick();
        });

        // The list row shows the new title after the edit returns, without restarting the screen.
        assertEquals("push-ups daily", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textContents));
        Cursor stored = db.fetchAllEvent(category);
        stored.moveToFirst();
        // The same event id as before, so the edit updated the row in place instead of creating a
        // new one.
        assertEquals(event, stored.getInt(0));
        assertEquals(1, stored.getInt(8)); // AlarmFlag
        assertEquals(3, stored.getInt(9)); // RepeatNum
        stored.close();
    }

    @Test
    public void sideMenuChoosesACategoryOrAll() {
        DBManager db = MApp.getMAppContext().getDatabase();
        int fitness = (int) db.createCategory("Fitness", 2, 1);
        int chores = (int) db.createCategory("Chores", 5, 2);
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", fitness);
        habit(db, fitness, "run", 1, 0, "", null);
        habit(db, chores, "dishes", 1, 0, "", null);
        habit(db, chores, "laundry", 1, 0, "", null);
        HabitTotalActivity total = start(HabitTotalActivity.class, new Intent(app, HabitTotalActivity.class));
        RecyclerView list = total.findViewById(R.id.listHabit);
        // Only Fitness's "run" appears while Fitness is selected.
        assertEquals(1, list.getAdapter().getItemCount());

        total.findViewById(R.id.layoutSelectCategory).performClick();
        follow(total, PopupSideMenu.class, menu -> {
            assertEquals(View.GONE, menu.findViewById(R.id.layoutSubMenu).getVisibility()); // categories only
            ((RecyclerView) menu.findViewById(R.id.listEdit)).findViewHolderForAdapterPosition(1).itemView.performClick();
        });
        assertEquals("Chores", text(total, R.id.textSelectCategory));
        // The choice is saved in preferences as well as shown in the label.
        assertEquals(chores, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
        assertEquals(2, list.getAdapter().getItemCount());

        total.findViewById(R.id.layoutSelectCategory).performClick();
        follow(total, PopupSideMenu.class, menu -> menu.findViewById(R.id.layoutTotalCategory).performClick());
        assertEquals(app.getString(R.string.side_menu_total_category), text(total, R.id.textSelectCategory));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void monthScreenStartedDirectlyShowsTheMonthGridAndTheHabits() {
        DBManager db = MApp.getMAppContext().getDatabase();
        habit(db, (int) db.createCategory("Fitness", 2, 1), "Run", 1, 0, "", null);
        HabitMonthActivity month = start(HabitMonthActivity.class, new Intent(app, HabitMonthActivity.class));
        assertEquals(1, ((RecyclerView) month.findViewById(R.id.listHabit)).getAdapter().getItemCount());
        // The guide text is removed because a habit exists.
        assertEquals(View.GONE, month.findViewById(R.id.textGuide).getVisibility());

        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(first.getTime()),
                text(month, R.id.textMonthLabel));
        RecyclerView grid = month.findViewById(R.id.listCalendar);
        assertEquals(42, grid.getAdapter().getItemCount());
        // the month's first day sits under its weekday; cells of other months are hidden
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        TextView day1 = grid.findViewHolderForAdapterPosition(offset).itemView.findViewById(R.id.textDate);
        assertEquals("1", day1.getText().toString());
        assertEquals(View.VISIBLE, day1.getVisibility());
        int after = offset + first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(after)
                .itemView.findViewById(R.id.textDate).getVisibility());
    }

    /**
     * Creates an event in the given category with the given name, time, memo, alarm flag and goal,
     * starting today. It takes the next order value and a creation time of today at 09:00, then
     * adds a wildcard repeat so it shows every day. Returns the new event id narrowed to int.
     */
    private static int habit(DBManager db, int category, String name, int goal, int alarm, String time, String memo) {
        int event = (int) db.createEvent(category, name, 0, TODAY, null, time, memo, alarm, goal,
                db.getNextEventOrder(), TODAY + " 09:00:00");
        db.createRepeat(event, TODAY, 0, "*", "*", "*", "*", "*");
        return event;
    }
}
