/*
 * Schedules the app's AlarmManager broadcasts to AlarmReceiver: a system alarm that repeats every
 * 24 hours from the next midnight, and a daily reminder at the time stored in preferences. Each
 * alarm is identified by its PendingIntent request code, a Definition constant, and is also sent
 * in the "requestCode" extra that the receiver switches on. Building the same PendingIntent again
 * replaces the earlier schedule and lets cancelDailyAlarm target it. startDailyAlarm cancels
 * before rescheduling, so turning the preference off removes the pending reminder.
 */
package com.pelrivik.habit.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;

import java.util.Calendar;

public class AlarmController extends ContextWrapper {
    public static final String TAG = "AlarmController";
    /**
     * Keeps the first Context passed in; later getInstance calls ignore their argument.
     */
    private static AlarmController aInstance;

    private AlarmController(Context base) {
        super(base);

    }

    public static AlarmController getInstance(Context context) {
        if (aInstance == null) {
            aInstance = new AlarmController(context);
        }
        return aInstance;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns today at hour:minute:00.000, or the same time tomorrow if that moment has passed.
     * For example, at 14:30 a 9:00 request gives tomorrow 9:00. Both callers pass true, so the -1
     * path is not reached from them.
     */
    private long getTimeMills(int hour, int minute, boolean restartAtNextDay) {
        Calendar nextDate = Calendar.getInstance();
        nextDate.set(Calendar.HOUR_OF_DAY, hour);
        nextDate.set(Calendar.MINUTE, minute);
        nextDate.set(Calendar.SECOND, 0);
        nextDate.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        // 이전 시간이면 반복에 의해 다음날 동일 시각에 동작이 반복된다
        if (today.after(nextDate)) {
            if(restartAtNextDay == false)
                return -1;
            nextDate.add(Calendar.DATE, 1);
        }
        UtilManager.ELog(TAG, "getTimeMills:" + today.getTime() + "," + nextDate.getTime());

        return nextDate.getTimeInMillis();
    }

    /**
     * Returns the start of the next minute. The lenient Calendar rolls minute 60 over, so at
     * 23:59:40 this gives 00:00 the next day.
     */
    private long getTimeMillsNow() {
        Calendar nextDate = Calendar.getInstance();
        int hour = nextDate.get(Calendar.HOUR_OF_DAY);
        int min = nextDate.get(Calendar.MINUTE) + 1;
        nextDate.set(Calendar.HOUR_OF_DAY, hour);
        nextDate.set(Calendar.MINUTE, min);
        nextDate.set(Calendar.SECOND, 0);
        nextDate.set(Calendar.MILLISECOND, 0);

        UtilManager.ELog(TAG, "getTimeMills:" + nextDate.getTime());

        return nextDate.getTimeInMillis();
    }

    public void setSystemAlarm(boolean launch) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // AlarmReceiver reads this extra to refresh the widget and notification.
        intent.putExtra("requestCode", Definition.NOTIFICATION_SYSTEM);
        PendingIntent sender = null;
        // From API 31 a PendingIntent must declare its mutability, so the immutable flag is added
        // there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            sender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if(launch) {
            // One-shot trigger at the start of the next minute. It has its own request code, so the
            // daily midnight alarm below does not replace it.
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, getTimeMillsNow(), PendingIntent.getBroadcast(this, 55830, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        final int HOUR = 0;
        final int MIN = 0;
        final int oneDay = 24 * 60 * 60 * 1000;  // 24 hour
        // Midnight today has almost always passed, so the first trigger is the coming midnight;
        // from 10:15 it is 00:00 tomorrow, then every 24 hours.
        long timeMills = getTimeMills(HOUR, MIN, true);
        if(timeMills != -1)
            getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, timeMills, oneDay, sender);
    }

    /**
     * Schedules the reminder at hour:min, repeating every 24 hours, under the NOTIFICATION_DAILY
     * request code that cancelDailyAlarm also uses.
     */
    private void setDailyAlarm(int hour, int min) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);
        PendingIntent sender = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            sender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final int oneDay = 24 * 60 * 60 * 1000;  // 24 hour
        long timeMills = getTimeMills(hour, min, true);
        if(timeMills != -1) {
            UtilManager.ELog(TAG, "setDailyAlarm - " + hour + ":" + min + "(" + timeMills + ")");
            getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, timeMills, oneDay, sender);
        }
    }

    public void cancelDailyAlarm() {
        UtilManager.ELog(TAG, "cancelDailyAlarm");
        // Intent matching ignores extras, so this PendingIntent equals the scheduled one through
        // its target and request code, which is what cancel needs.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);
        PendingIntent pIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pIntent = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if(pIntent != null) {
            AlarmManager amanager = getAlarmManager();
            amanager.cancel(pIntent); //cancel the alarm manager of the pending intent
        }
    }

    public void setDailyAlarm() {
        UtilManager.ELog(TAG, "startDailyAlarm");
        // Reminders are on unless the user has turned the "daily_alarm" preference off.
        boolean alarm = MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
        if(alarm) {
            // set daily alarm
            String time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));
            if(time != null && time.length() > 0) {
                // For example "21:30" gives hour 21 and minute 30. A value without a colon throws
                // ArrayIndexOutOfBoundsException, and non-numeric parts throw
                // NumberFormatException.
                String hour = time.split(":")[0];
                String min = time.split(":")[1];
                if(hour != null && hour.length() > 0 && min != null && min.length() > 0) {
                    setDailyAlarm(Integer.parseInt(hour), Integer.parseInt(min));
                }
            }
        }
    }

    public void startSystemAlarm() {
        // init system alarm
        setSystemAlarm(false);
    }

    public void startDailyAlarm() {
        // set daily alarm
        cancelDailyAlarm();
        setDailyAlarm();
    }
}
