/*
 * Robolectric tests for the main screen: the day's habit list, swipe to complete or undo, drag to
 * reorder, the day strip, the celebration popup, the reminder-off button, the menus, the category
 * side menu, and what happens on leaving or pressing back. Touch gestures are built from
 * MotionEvents and sent to the list, while frames are drawn by hand and the main looper is
 * advanced, so ItemTouchHelper animations finish before the assertions run. Many tests start the
 * main screen twice: first to seed the guide habits and read their ids, then again after writing
 * completions, so the new screen loads the changed data.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.CategorySideListAdapter;
import com.pelrivik.habit.container.list.HabitListAdapter;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.view.popup.PopupComplete;
import com.pelrivik.habit.view.popup.PopupMenu;
import com.pelrivik.habit.view.popup.PopupSideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;

// a common phone screen, tall enough to show the six guide habits at once
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest extends AppTestBase {
    /**
     * The same DataManager instance the app uses, so values written here are seen by the screens
     * and the other way round.
     */
    private final DataManager prefs = DataManager.getInstance();

    @Test
    public void dayListShowsOpenHabitsFirstAndFinishedOnesStruckThroughAtTheBottom() {
        // The first start only seeds the guide data and exposes the ids used for the writes below.
        HabitListAdapter guide = startMain().habitListAdapter;
        DBManager db = MApp.getMAppContext().getDatabase();
        int category = prefs.getPrefInteger("selected_category", -1);
        // Only the clock part of this stored time is expected on screen.
        int water = (int) db.createEvent(category, "Water", 0, today(), null, "2024-01-01 07:30:00", null, 0, 3, db.getNextEventOrder(), today());
        db.createRepeat(water, today(), 0, "*", "*", "*", "*", "*");
        db.createComplete(water, 1, 3, today());
        // Fully completes guide habit 1 (goal 1) so it should move to the bottom.
        db.createComplete(guide.getItem(0).eventID, 1, 1, today());
        prefs.setPrefInteger("memo_summary", 1);

        // A fresh screen is started so the list is loaded after the database writes.
        RecyclerView list = startMain().findViewById(R.id.listHabit);
        assertEquals(Arrays.asList(s(R.string.guide_habit_2), s(R.string.guide_habit_3), s(R.string.guide_habit_4),
                s(R.string.guide_habit_5), s(R.string.guide_habit_6), "Water", s(R.string.guide_habit_1)), names(list));
        View waterRow = row(list, 5);
        assertEquals("1/3", text(waterRow, R.id.textProgress));
        assertEquals("07:30 AM", text(waterRow, R.id.textTime));
        assertFalse(struck(waterRow));
        assertTrue(struck(row(list, 6)));
        // Row 1 is a guide habit with a memo, so the memo summary setting applies to it.
        assertEquals(2, ((TextView) row(list, 1).findViewById(R.id.textMemo)).getMaxLines());
    }

    @Test
    public void swipeRightCompletesOneStepAndSwipeLeftUndoesIt() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.listHabit);
        int first = main.habitListAdapter.getItem(0).eventID;
        View today = main.findViewById(R.id.textDayToday);

        // 250 px to the right with no hold, which is read as a swipe rather than a drag.
        View swiped = gesture(list, 0, 250, 0, 0);
        assertEquals(1, MApp.getMAppContext().getDatabase().progressComplete(first, date(0)));
        assertEquals(s(R.string.home_habit_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.guide_habit_1), text(row(list, 5), R.id.textContents));
        assertTrue(struck(row(list, 5)));
        assertEquals(0f, swiped.getTranslationX(), 0f);
        // The today tab's background changes after the completion, and changes back after the undo
        // below.
        assertEquals(R.drawable.category_btn_blue_today, shadowOf(today.getBackground()).getCreatedFromResId());

        // a finished habit does not go above its goal
        gesture(list, 5, 250, 0, 0);
        assertEquals(1, MApp.getMAppContext().getDatabase().progressComplete(first, date(0)));

        gesture(list, 5, -250, 0, 0);
        assertEquals(0, MApp.getMAppContext().getDatabase().progressComplete(first, date(0)));
        assertEquals(s(R.string.home_habit_undo), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.guide_habit_1), text(row(list, 0), R.id.textContents));
        assertFalse(struck(row(list, 0)));
        assertEquals(R.drawable.menu_select_btn_today, shadowOf(today.getBackground()).getCreatedFromResId());
    }

    @Test
    public void undoAtProgressZeroLeavesEverythingAsItWas() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.listHabit);
        List<String> before = names(list);

        View swiped = gesture(list, 0, -250, 0, 0);
        assertEquals(-1, MApp.getMAppContext().getDatabase().getCompleteID(main.habitListAdapter.getItem(0).eventID, date(0)));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(before, names(list));
        assertEquals(0f, swiped.getTranslationX(), 0f);
    }

    @Test
    public void dragSwapsTheOrderAndTheOrderSurvivesARestart() {
        RecyclerView list = startMain().findViewById(R.id.listHabit);
        View row = row(list, 0);

        gesture(list, 0, 0, row.getHeight() * 1.5f, 600);
        List<String> moved = names(list);
        assertEquals(Arrays.asList(s(R.string.guide_habit_2), s(R.string.guide_habit_1)), moved.subList(0, 2));
        assertEquals(moved, names(startMain().findViewById(R.id.listHabit)));
    }

    @Test
    public void dayStripShowsThatDaysListAndLabelAndRollsOverOnResume() {
        // Uses launch instead of startMain to keep the controller, which the pause and resume
        // below need.
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.listHabit);
        TextView label = main.findViewById(R.id.textDateLabel);
        TextView guide = main.findViewById(R.id.textGuide);

        // In these assertions, layoutDay5 is yesterday and layoutDay6 is tomorrow. Yesterday is
        // empty because every guide habit starts today.
        main.findViewById(R.id.layoutDay5).performClick();
        assertEquals(longDate(-1), label.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(s(R.string.home_no_habit), guide.getText().toString());

        main.findViewById(R.id.layoutDay6).performClick();
        assertEquals(longDate(1), label.getText().toString());
        // Tomorrow shows all six guide habits, since they repeat daily.
        assertEquals(6, list.getAdapter().getItemCount());

        main.findViewById(R.id.layoutDayToday).performClick();
        assertEquals(s(R.string.home_today), label.getText().toString());

        // the screen was opened yesterday and comes back after midnight
        main.currentDate = main.selectedDate = date(-1);
        controller.pause().resume();
        idle();
        assertEquals(longDate(-1), label.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void completingTheLastOpenHabitOfTodayOpensTheCelebration() {
        HabitListAdapter guide = startMain().habitListAdapter;
        for (int i = 1; i < 6; i++) {
            MApp.getMAppContext().getDatabase().createComplete(guide.getItem(i).eventID, 1, 1, today());
        }
        MainActivity main = startMain();

        gesture(main.findViewById(R.id.listHabit), 0, 250, 0, 0);
        follow(main, PopupComplete.class, popup -> {
            assertEquals(s(R.string.habit_complete_guide), text(popup.getWindow().getDecorView(), R.id.textGuide));
            assertTrue(((KonfettiView) popup.findViewById(R.id.viewKonfetti)).isActive());
            popup.findViewById(R.id.btnPopupFirst).performClick();
        });
    }

    @Test
    public void remindersOffTodayButtonWritesAndClearsTheDateAndFlipsItsLabel() {
        HabitListAdapter guide = startMain().habitListAdapter;
        for (int i = 0; i < 6; i++) {
            MApp.getMAppContext().getDatabase().createComplete(guide.getItem(i).eventID, 1, 1, today());
        }
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TextView button = startMain().findViewById(R.id.btnRemindOff);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(s(R.string.remind_off_today), button.getText().toString());

        button.performClick();
        // The stored format is yyyy.MM.dd, not the dash format used by the database.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()), prefs.getPrefString("remind_off_date", ""));
        assertEquals(s(R.string.remind_on_today), button.getText().toString());
        assertEquals(s(R.string.remind_off_today_guide), ShadowToast.getTextOfLatestToast());

        button.performClick();
        // The "x" default shows that an empty string is stored, rather than the key being removed.
        assertEquals("", prefs.getPrefString("remind_off_date", "x"));
        assertEquals(s(R.string.remind_off_today), button.getText().toString());
        assertEquals(s(R.string.remind_on_today_guide), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensTheCalendarOrTheAllHabitsList() {
        MainActivity main = startMain();

        main.findViewById(R.id.btnMenu).performClick();
        follow(main, PopupMenu.class, menu -> menu.findViewById(R.id.btnMonth).performClick());
        follow(main, CalendarActivity.class, calendar -> { });

        main.findViewById(R.id.btnMenu).performClick();
        follow(main, PopupMenu.class, menu -> menu.findViewById(R.id.btnTotal).performClick());
        follow(main, HabitTotalActivity.class, total -> { });
    }

    @Test
    public void sideMenuListsCategoriesWithHabitsLeftAndFiltersTheList() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.listHabit);
        TextView category = main.findViewById(R.id.textCategory);
        // A one-element array so the lambda can pass the chosen id out, since captured locals must
        // be effectively final.
        int[] chosen = new int[1];

        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            RecyclerView categories = menu.findViewById(R.id.listEdit);
            assertEquals("6", text(menu.getWindow().getDecorView(), R.id.textNum));
            assertEquals(s(R.string.guide_habit_category), text(row(categories, 0), R.id.textContents));
            assertEquals("6", text(row(categories, 0), R.id.textNum));
            assertEquals(s(R.string.guide_habit_category2), text(row(categories, 1), R.id.textContents));
            assertEquals("0", text(row(categories, 1), R.id.textNum));
            chosen[0] = ((CategorySideListAdapter) categories.getAdapter()).getItem(1).category_id;
            row(categories, 1).performClick();
        });
        assertEquals(s(R.string.guide_habit_category2), category.getText().toString());
        assertEquals(chosen[0], prefs.getPrefInteger("selected_category", -1));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(s(R.string.home_no_habit_today), text(main.getWindow().getDecorView(), R.id.textGuide));

        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> menu.findViewById(R.id.layoutTotalCategory).performClick());
        assertEquals(s(R.string.side_menu_total_category), category.getText().toString());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(0, prefs.getPrefInteger("selected_category", -1));
    }

    @Test
    public void backRefreshesWidgetAndNotificationAsksForReviewAndFinishes() {
        MainActivity main = startMain();
        List<Intent> reloads = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads.add(intent);
            }
        }, new IntentFilter("com.pelrivik.habit.NOTI_RELOAD"));

        // leaving by the home button (J14)
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        idle();
        // The counts are cumulative since the screen started: 1 here, 2 after the back press.
        assertEquals(1, widgetRefreshes());
        assertEquals(1, reloads.size());

        // the 7th back press asks for a review and waits for it; the Play review request fails here
        // and the app goes on
        prefs.setPrefInteger("review_count_nv", 6);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        idle();
        assertEquals(7, prefs.getPrefInteger("review_count_nv", 0));
        assertFalse(prefs.getPrefBoolean("review_enable", false));
        assertEquals(2, widgetRefreshes());
        assertEquals(2, reloads.size());
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private int widgetRefreshes() {
        // Counts every LIST_REFRESH_LOAD broadcast the shadow application has recorded. Local
        // broadcasts are not in this list, so they are counted by the receiver above instead.
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pelrivik.habit.LIST_REFRESH_LOAD".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static String longDate(int offset) {
        // Full weekday name, short month and unpadded day in the default locale, matching the date
        // label for days other than today.
        return new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(date(offset));
    }

    /** Starts the main screen from the launcher and drops the setting guide it opens while overlay or battery permission is missing. */
    private ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume, using the same launch
        // intent the launcher would send.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        // The returned intent is discarded; only its removal from the shadow's queue of started
        // activities matters.
        shadowOf(controller.get()).getNextStartedActivityForResult();
        return controller;
    }

    /**
     * Touches a row, holds it for holdMs, moves it by dx, dy in ten steps and lets go, drawing each
     * frame as the screen does: the list's ItemTouchHelper sees a finger, so a swiped row really
     * leaves its place and has to come back.
     */
    private static View gesture(RecyclerView list, int position, float dx, float dy, long holdMs) {
        View row = row(list, position);
        // Starts dx/2 left of the list's centre so the gesture ends dx/2 right of it, keeping it
        // centred. For example, with a 1000 px wide list and dx 250, it runs from 375 to 625. y is
        // the row's vertical middle.
        float x = list.getWidth() / 2f - dx / 2, y = row.getTop() + row.getHeight() / 2f;
        // Every event reuses this down time so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold of 0 gives a swipe. The 600 ms used for dragging is longer than the platform's
        // long-press timeout, so ItemTouchHelper starts a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        for (int i = 1; i <= 10; i++) {
            // Step i moves i/10 of the way, for example 25 px per step for dx 250. A frame is
            // drawn after each step so the helper applies the offset.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            frame(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Sixty 16 ms frames, about a second, let the settle or return animation finish before the
        // caller checks the translation or order.
        for (int i = 0; i < 60; i++) {
            frame(list);
        }
        return row;
    }

    private static void frame(View view) {
        // Drawing into an off-screen bitmap runs the list's item decorations, which is where
        // ItemTouchHelper moves the row. createBitmap fails on a zero width or height, so the list
        // must already be laid out, which the @Config screen size provides.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Then advances the main looper by 16 ms, about one 60 Hz frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static boolean struck(View row) {
        // True only when the strike-through bit is set on the title's paint flags.
        return (((TextView) row.findViewById(R.id.textContents)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static String today() {
        // Same pattern as the dates the database calls take, in the default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private static Date date(int offset) {
        // Today at local midnight, shifted by the given number of days. add rolls over months, so
        // -1 on the 1st gives the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }
}
