/*
 * Runs as a foreground service tied to the ongoing notification. onCreate promotes the service
 * with that notification and registers two receivers. One is a local receiver that rebuilds and
 * reposts the notification under the same id. The other is a system receiver for SCREEN_ON that
 * starts a reminder service chosen by preferences. onDestroy unregisters both and removes the
 * notification.
 */
package com.pelrivik.habit.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.alarm.NotificationHelper;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.view.custom.AlarmView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the ongoing notification with today's open habit count, refreshes it on NOTI_RELOAD, and
 * shows the reminder chosen by remind_flag when the screen turns on (1: PopupService, 2: AlarmView),
 * unless reminders were switched off for today.
 */
public class HabitService extends Service {

    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationHelper helper = NotificationHelper.getInstance(getApplicationContext());
            // Posting under NOTIFICATION_FOREGROUND replaces the notification that startForeground
            // showed, rather than adding a second one.
            helper.getNotiManager().notify(Definition.NOTIFICATION_FOREGROUND, helper.getForegroundNotification());
        }
    };

    BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The day is compared as yyyy.MM.dd text in the default locale, so remind_off_date
            // matches only when written in that same pattern. Any other day, or the empty default
            // when the key is unset, lets the reminder through.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            if (dateFormat.format(new Date()).contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", ""))) {
                return;
            }

            // unset reads as 1, the type PopupSettingAlarm shows for it
            switch (MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN)) {
                case Definition.REMIND_FIRSTSCREEN:
                    startService(new Intent(getApplicationContext(), PopupService.class));
                    break;
                case Definition.REMIND_ALARM:
                    startService(new Intent(getApplicationContext(), AlarmView.class));
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(Definition.NOTIFICATION_FOREGROUND, NotificationHelper.getInstance(getApplicationContext()).getForegroundNotification());

        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter(Definition.NOTI_RELOAD_ACTION));
        // SCREEN_ON is only delivered to receivers registered at run time.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        // Pairs with the two registrations in onCreate; a receiver left registered would keep the
        // destroyed service referenced.
        unregisterReceiver(screenOnReceiver);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
