/*
 * Checks what the alarms do when they go off: the daily reminder's title, text, count and tap
 * target, the midnight refresh of the home widget and the service notification, and the extra tick
 * scheduled at launch. Most tests start MainActivity first, which seeds the guide habits and
 * schedules the alarms. fire() then finds the scheduled PendingIntent by its requestCode extra and
 * sends it at once. completeAllToday writes completions straight to the database, so the next
 * alarm sees no habits left.
 */
package com.pelrivik.habit.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.service.HabitService;
import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.widget.HabitWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmReceiverTest extends AppTestBase {

    @Test
    public void dailyAlarmPostsOpenCountAndTappingOpensMainWhichClearsIt() throws Exception {
        // the first start seeds six guide habits for today and sets the daily alarm (09:00)
        start(MainActivity.class, new Intent(app, MainActivity.class));
        // Delivers the alarm scheduled with request code 55835 now, without waiting for its
        // trigger time.
        fire(55835);

        Notification notification = notifications().getNotification(55835);
        assertEquals(app.getString(R.string.alarm_daily_title_morning),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have 6 habits to do today.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's number carries the open count, 6 here.
        assertEquals(6, notification.number);
        assertEquals("habit_daily", notification.getChannelId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        start(MainActivity.class, tap);
        // Opening the main screen from the tap removes the notification.
        assertNull(notifications().getNotification(55835));
    }

    @Test
    public void dailyAlarmWordingFollowsAlarmHourAndOpenCount() throws Exception {
        // 20:30 moves the alarm to the evening, which selects the afternoon title and the "still
        // ... left" wording.
        MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", "20:30");
        start(MainActivity.class, new Intent(app, MainActivity.class));
        fire(55835);
        Notification evening = notifications().getNotification(55835);
        assertEquals(app.getString(R.string.alarm_daily_title_afternoon), evening.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You still have 6 habits left today.", evening.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // nothing left: a plain reminder without a count
        completeAllToday();
        // Firing again reposts under the same id, replacing the earlier notification.
        fire(55835);
        Notification done = notifications().getNotification(55835);
        assertEquals(app.getString(R.string.app_name), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.alarm_daily_title_morning),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, done.number);
    }

    @Test
    public void midnightAlarmRefreshesWidgetAndServiceNotification() throws Exception {
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before the tick so there is a view to refresh; its guide text
        // starts hidden while habits are still open.
        int widgetId = widgets.createWidget(HabitWidget.class, R.layout.widget_habit);
        View guide = widgets.getViewFor(widgetId).findViewById(R.id.textGuide);
        // Builds the service the main screen started, so its foreground notification exists to be
        // checked.
        Robolectric.buildService(HabitService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals("Today's habits: 6 left", foregroundText());

        completeAllToday();
        // The midnight tick recounts: with all habits done, the widget shows its guide and the
        // service text drops the count.
        fire(55831);

        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("Today's habits", foregroundText());
    }

    @Test
    public void systemAlarmLaunchFiresNextMinuteBesideTheMidnightTick() {
        // true adds a tick within the next minute beside the one at midnight.
        AlarmController.getInstance(app).setSystemAlarm(true);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Long> ticks = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestCode", 0) == 55831)
                ticks.add((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000);
        }
        Collections.sort(ticks);
        assertEquals(2, ticks.size());
        assertEquals(0L, (long) ticks.get(0));  // within the next minute
        assertTrue(ticks.get(1) < 24 * 60);     // next midnight
    }

    /** Marks every habit of today done, as the main screen stores it. */
    private static void completeAllToday() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Formatting and then parsing drops the time of day, so today is local midnight, as
        // fetchEventFromDate expects.
        Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day);
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, today);
        while (cursor.moveToNext()) {
            // Passing column 8 as both progress and total makes each habit count as finished.
            MApp.getMAppContext().getDatabase().createComplete(cursor.getInt(0), cursor.getInt(8), cursor.getInt(8), day);
        }
        cursor.close();
    }

    /** Delivers the broadcast AlarmManager holds, as the system does when the alarm goes off. */
    private void fire(int requestCode) throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestCode", 0) == requestCode) {
                alarm.operation.send();
                // idle runs the receiver and whatever it posts before the caller asserts.
                idle();
                return;
            }
        }
        // No matching alarm means the code under test never scheduled one with that request code.
        throw new AssertionError("no alarm " + requestCode);
    }
}
