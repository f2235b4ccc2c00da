/*
 * Builds this app's notifications and registers the channels they post to. createNotiChannel
 * registers one of three channels, and getNotification and getForegroundNotification must build
 * the same channel id for the same type, so a channel has to be registered before anything is
 * posted to it on Android 8.0 and later. The foreground notification shows a custom view made by
 * buildNotificationView. Each time that view is built, numNotCompletedHabits queries the app
 * database for today's habits and counts the unfinished ones. A single shared instance is kept in
 * a static field.
 */
package com.pelrivik.habit.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.MainActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to manage notification channels, and create notifications
 */
public class NotificationHelper extends ContextWrapper {
    public static final String TAG = "NotificationHelper";

    /**
     * Holds the shared instance for the process; getInstance fills it on the first call.
     */
    private static NotificationHelper instance;

    /**
     * @param base The application context
     */
    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Only the context passed on the first call is kept, and later callers get that same object
     * whatever context they pass. Pass the application context here, as the constructor's comment
     * asks.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public NotificationManager getNotiManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * API 26
     * Before you can deliver a notification on Android 8.0 and higher, you must register your app's notification channel with the system by passing an instance of NotificationChannel to createNotificationChannel().
     * Registers the channel that matches the given type (55833: foreground, 55835: daily alarm, otherwise FCM).
     */
    public void createNotiChannel(int type) {
        NotificationChannel channel;
        // Each channel id is app_label followed by a per-type suffix. Any type other than the
        // foreground and daily constants falls to the default channel. Every branch turns the
        // channel's sound off.
        switch (type) {
            case Definition.NOTIFICATION_FOREGROUND: // foreground
                String foregroundChannelId = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
                channel = new NotificationChannel(foregroundChannelId, getString(R.string.channel_foreground_title), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getString(R.string.channel_foreground_description));
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
                break;
            case Definition.NOTIFICATION_DAILY: // daily alarm
                String dailyChannelId = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                channel = new NotificationChannel(dailyChannelId, getString(R.string.channel_daily_title), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.channel_daily_description));
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                break;
            default:
                String fcmChannelId = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                channel = new NotificationChannel(fcmChannelId, getString(R.string.channel_fcm_title), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.channel_fcm_description));
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
                break;
        }
        // Registering a channel whose id already exists does not create a second one. The system
        // keeps the user's settings for that channel, so later changes to importance or lights may
        // not take effect.
        getNotiManager().createNotificationChannel(channel);
    }

    /**
     * Picks the channel from type in the same way as createNotiChannel; any type other than daily,
     * including the foreground constant, posts to the default channel. Only the daily branch sets
     * the badge count and uses a big-text style, so long contents can expand. Both branches
     * auto-cancel when tapped.
     */
    public Notification getNotification(PendingIntent intent, String title, String contents, int type, int badgeNum) {
        NotificationCompat.Builder builder;

        switch (type) {
            case Definition.NOTIFICATION_DAILY: // daily alarm
                String dailyChannelId = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                builder = new NotificationCompat.Builder(this, dailyChannelId);
                builder.setSmallIcon(R.drawable.ic_stat_name);
                builder.setColor(getColor(R.color.ic_launcher_background));
                builder.setContentTitle(title);
                builder.setContentText(contents);
                builder.setContentIntent(intent);
                // A badgeNum of zero or less leaves the count unset, so no number is shown.
                if (badgeNum > 0) builder.setNumber(badgeNum);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contents));
                builder.setAutoCancel(true);
                break;
            default:
                String fcmChannelId = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                builder = new NotificationCompat.Builder(this, fcmChannelId);
                builder.setSmallIcon(R.drawable.ic_stat_name);
                builder.setColor(getColor(R.color.ic_launcher_background));
                builder.setContentTitle(title);
                builder.setContentText(contents);
                builder.setContentIntent(intent);
                builder.setAutoCancel(true);
                break;
        }

        return builder.build();
    }


    /**
     * Posts to the foreground channel with a custom content view inside the system frame.
     * Auto-cancel is off so that a tap does not remove the notification. Each call rebuilds the
     * view, which runs a fresh database count.
     */
    public Notification getForegroundNotification() {

        String foregroundChannelId = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, foregroundChannelId);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setColor(getColor(R.color.ic_launcher_background));
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(buildNotificationView());
        builder.setAutoCancel(false);

        return builder.build();
    }


    /**
     * Builds and returns a new view; nothing is stored on this object.
     */
    public RemoteViews buildNotificationView() {

        // Builds a new RemoteViews each time and keeps no reference to it.
        RemoteViews noti_view = new RemoteViews(getPackageName(), R.layout.notification_custom);

        Intent intentNoti = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes a tap start MainActivity in a fresh task,
        // clearing whatever was in that task before.
        intentNoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi;
        // Android 12 (API 31) and later requires a PendingIntent to declare whether it is mutable,
        // so IMMUTABLE is added there. With request code 0 and UPDATE_CURRENT, repeated builds
        // reuse and refresh one PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pi = PendingIntent.getActivity(this, 0, intentNoti,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pi = PendingIntent.getActivity(this, 0, intentNoti,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String title;
        int notiCnt = numNotCompletedHabits();
        // With 3 unfinished habits the title is notification_message + alarm_goal + "3" +
        // notification_unit. With 0 it is notification_message alone.
        if(notiCnt > 0) title = getString(R.string.notification_message) + getString(R.string.alarm_goal) + notiCnt + getString(R.string.notification_unit);
        else title = getString(R.string.notification_message);

        noti_view.setTextViewText(R.id.textTitle, title);
        noti_view.setOnClickPendingIntent(R.id.layoutMain, pi);

        return noti_view;
    }


    /**
     * Counts today's events whose completion count is below their goal. For example, an event with
     * goal 3 and 1 completion adds one, while an event with goal 2 and 2 completions adds nothing.
     */
    private int numNotCompletedHabits(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Moves the time to midnight today so that the database queries match on the day and not
        // the current time.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date currentDate = calendar.getTime();
        UtilManager.ELog(TAG, "currentDate:" + currentDate);

        int notiReturnCnt = 0;
        // This is passed as the day argument to fetchEventFromDate together with today's midnight.
        int day = 0;

        // 오늘 이벤트만 체크
        Cursor res = MApp.getMAppContext().getDatabase().fetchEventFromDate(day, currentDate);
        int numRows = res.getCount();
        for (int i = 0; i < numRows; i++) {
            // A fresh cursor starts before the first row, so moveToNext comes before each read.
            res.moveToNext();
            // Column 0 is read as the event id and column 8 as the event's goal.
            int eventId = res.getInt(0);
            int goal = res.getInt(8);

            // 완료된 횟수 체크
            int comNum = MApp.getMAppContext().getDatabase().progressComplete(eventId, currentDate);
            if (comNum < goal) notiReturnCnt++;
        }
        // The cursor is closed once every row has been read.
        res.close();

        return notiReturnCnt;
    }


}
