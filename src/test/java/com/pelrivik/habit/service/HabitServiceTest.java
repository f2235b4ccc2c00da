/*
 * Tests how the habit service is started and how screen-on reminders are chosen, all under
 * Robolectric. MainActivity's setup asks for HabitService to start. The test builds the service
 * from that start request and checks its foreground notification text before and after a habit is
 * completed, and that the notification is gone after destroy. The other tests create the service,
 * send ACTION_SCREEN_ON and check which reminder starts next: PopupService, AlarmView or nothing.
 * That choice depends on the "remind_flag" and "remind_off_date" preferences.
 */
package com.pelrivik.habit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.custom.AlarmView;
import com.pelrivik.habit.view.popup.PopupSettingAlarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HabitServiceTest extends AppTestBase {

    @Test
    public void mainStartsServiceWhoseNotificationCountsOpenHabitsRefreshesAndLeavesOnStop() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        // Robolectric only records start requests, so the test takes the intent that
        // MainActivity's setup queued and builds the service from it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HabitService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, which runs onStartCommand so the
        // service posts its foreground notification.
        ServiceController<HabitService> service = Robolectric.buildService(HabitService.class, started).create().startCommand(0, 1);
        // The same id is looked up after destroy to show that the notification was removed.
        assertEquals(55833, shadowOf(service.get()).getLastForegroundNotificationId());
        // The count is the six guide habits due today, none of them done yet.
        assertEquals("Today's habits: 6 left", foregroundText());

        // one guide habit done, then the app is left: MainActivity sends NOTI_RELOAD
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Formatting today and parsing it back gives midnight of today, the date form that
        // fetchEventFromDate is given here; category 0 is passed, and column 0 of the first row
        // serves as the event id.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day));
        cursor.moveToFirst();
        // Records one of one done for today, so that guide habit no longer counts as open.
        MApp.getMAppContext().getDatabase().createComplete(cursor.getInt(0), 1, 1, day);
        cursor.close();
        main.userLeaving();
        // idle() lets the queued reload run before the notification text is read again.
        idle();
        assertEquals("Today's habits: 5 left", foregroundText());

        // After destroy, no notification is found under the foreground id.
        service.destroy();
        assertNull(notifications().getNotification(55833));
    }

    @Test
    public void screenOnWithPopupReminderOpensMainScreen() throws Exception {
        // remind_flag unset: the alarm settings show "first screen", and that reminder runs
        PopupSettingAlarm settings = start(PopupSettingAlarm.class, new Intent(app, PopupSettingAlarm.class));
        // With no "remind_flag" stored, the alarm settings show the first-screen reminder type,
        // the one this test expects to run.
        assertEquals(app.getString(R.string.remind_type_firstscreen), text(settings, R.id.btnRemindType));
        // Only create() is called: the service is never started, yet screen-on is still handled.
        Robolectric.buildService(HabitService.class).create();
        screenOn();

        // The screen-on broadcast leads to a start request for PopupService, which is captured and
        // built by hand.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(PopupService.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildService(PopupService.class, popup).create().startCommand(0, 1);
        Intent opened = null;
        // Polls up to 100 times at 20 ms, about 2 seconds, well past the 200 ms delay; if nothing
        // starts, opened stays null and the check below fails.
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);  // PopupService opens the app 200 ms later, on its own thread
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void screenOnWithAlarmReminderShowsOverlayOfOpenHabits() throws Exception {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        // A remind_flag of 2 makes screen-on start the AlarmView overlay instead of the popup.
        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 2);
        Robolectric.buildService(HabitService.class).create();
        // Drops the HabitService start request left by MainActivity, so the next request read is
        // the one caused by screen-on.
        shadowOf(app).clearStartedServices();
        screenOn();

        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AlarmView.class.getName(), alarm.getComponent().getClassName());
        Robolectric.buildService(AlarmView.class, alarm).create().startCommand(0, 1);
        // The shadow window manager keeps the views added to it in order, so the last one is the
        // overlay AlarmView just added.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = overlays.get(overlays.size() - 1);
        assertEquals("6 habits left today", ((TextView) overlay.findViewById(R.id.textTitleMessage)).getText().toString());
        // five habits and a "+1" row
        assertEquals(6, ((RecyclerView) overlay.findViewById(R.id.listTodo)).getAdapter().getItemCount());
    }

    @Test
    public void screenOnStartsNoReminderWhenOffTodayOrOff() throws Exception {
        // remind_flag 2 alone would start AlarmView; an off date equal to today, in yyyy.MM.dd
        // form, suppresses it.
        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 2);
        MApp.getMAppContext().getDataManager().setPrefString("remind_off_date",
                new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        Robolectric.buildService(HabitService.class).create();
        screenOn();
        assertNull(shadowOf(app).getNextStartedService());

        // Second case: no off date but remind_flag 0, which is the setting that turns reminders
        // off.
        MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 0);
        screenOn();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Sends the broadcast and idles so that any receiver for it runs and any start request is
     * recorded before the test asserts.
     */
    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }
}
