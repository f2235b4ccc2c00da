/*
 * Handles the broadcasts scheduled by AlarmController and chooses the work from their
 * "requestCode" extra. The system code refreshes the home-screen widget and, if notifications are
 * allowed, sends an in-process reload broadcast. The daily code counts today's habits that still
 * lack completions in the database and posts a reminder through NotificationHelper that opens
 * MainActivity. The reminder text is a morning or afternoon variant, chosen by the configured
 * reminder hour. Any other code does nothing.
 */
package com.pelrivik.habit.alarm;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.widget.HabitWidget;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmReceiver";
    /**
     * Holds the context of the broadcast currently being handled; it is replaced on every
     * onReceive.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if(intent.getExtras() == null) {
            return;
        }
        // getInt returns 0 when the extras lack this key.
        int reqCode = intent.getExtras().getInt("requestCode");

        Date date = new Date();
        UtilManager.ELog(TAG, "onReceive:" + date + ", reqCode:" + reqCode);

        switch(reqCode) {
            case Definition.NOTIFICATION_SYSTEM:
                updateWidget(mContext);
                updateNoti(mContext);
                break;
            case Definition.NOTIFICATION_DAILY:
                // Queries the database on the receiving thread before anything is posted.
                int cnt = numNotCompletedHabits();
                if(cnt > 0) {
                    Intent notiIntent = new Intent(mContext, MainActivity.class);  // create intent for notification
                    // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity at the top of the
                    // task instead of stacking a new one.
                    notiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The variant follows the configured reminder hour, not the current time.
                    if (checkTime(mContext)) {
                        // morning alarm
                        StringBuilder build = new StringBuilder();
                        build.append(mContext.getString(R.string.alarm_daily_message_morning));
                        // The message is prefix + count + tail, so 3 open habits puts "3" between
                        // the two resource strings.
                        build.append(cnt);
                        build.append(mContext.getString(R.string.alarm_daily_message_morning_tail));
                        // The notification id is NOTIFICATION_DAILY, so each new reminder replaces
                        // the previous one.
                        sendNotification(mContext, notiIntent, mContext.getString(R.string.alarm_daily_title_morning), build.toString(), Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, cnt);
                    } else {
                        // afternoon alarm
                        StringBuilder build = new StringBuilder();
                        build.append(mContext.getString(R.string.alarm_daily_message_afternoon));
                        build.append(cnt);
                        build.append(mContext.getString(R.string.alarm_daily_message_afternoon_tail));
                        sendNotification(mContext, notiIntent, mContext.getString(R.string.alarm_daily_title_afternoon), build.toString(), Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, cnt);
                    }
                } else {
                    Intent notiIntent = new Intent(mContext, MainActivity.class);  // create intent for notification
                    notiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // With nothing left to do, the app name becomes the title and the morning
                    // title string becomes the body, with a count of 0.
                    String msg = mContext.getString(R.string.alarm_daily_title_morning);
                    sendNotification(mContext, notiIntent, mContext.getString(R.string.app_name), msg, Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, 0);
                }
                break;
        }
    }

    private boolean checkTime(Context context) {
        // Parses the same stored time as AlarmController, so a value without a colon or with
        // non-numeric text throws here as well.
        String time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", context.getString(R.string.alarm_init_time));
        String hour = time.split(":")[0];

        // Hours 0 to 17 count as morning; for example "09:00" gives true and "18:00" gives false.
        if(Integer.parseInt(hour) < 18) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the seven-argument version with num fixed at 0.
     */
    private void sendNotification(Context context, Intent notiIntent, String title, String message, int reqCode, int channel) {
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, reqCode, notiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, reqCode, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper notiHelper = NotificationHelper.getInstance(context);
        Notification notification = notiHelper.getNotification(pendingIntent, title, message, channel, 0);
        // The request code doubles as the notification id, so a later post with the same code
        // replaces this one.
        notiHelper.getNotiManager().notify(reqCode, notification);
    }

    private void sendNotification(Context context, Intent notiIntent, String title, String message, int reqCode, int channel, int num) {
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, reqCode, notiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, reqCode, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper notiHelper = NotificationHelper.getInstance(context);
        Notification notification = notiHelper.getNotification(pendingIntent, title, message, channel, num);
        notiHelper.getNotiManager().notify(reqCode, notification);
    }

    // request over Sdk version 33
    public boolean checkNotiPermission(Context context) {
        // Below API 33 this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public void updateNoti(Context context) {
        if(checkNotiPermission(context)) {
            UtilManager.ELog(TAG, "updateNoti");

            // update noti
            Intent reloadIntent = new Intent("com.pelrivik.habit.NOTI_RELOAD");
            // Sent through LocalBroadcastManager, so only receivers registered in this process
            // receive the reload.
            LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
        }
    }

    public void updateWidget(Context context) {
        // update widget
        Intent intentWidget = new Intent(context, HabitWidget.class);
        // Addressed to HabitWidget by class, so the custom action reaches only that receiver.
        intentWidget.setAction("com.pelrivik.habit.LIST_REFRESH_LOAD");
        context.sendBroadcast(intentWidget);
    }

    private int numNotCompletedHabits() {
        int numIncomplete = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Truncates to today's 00:00:00, and the next line zeroes milliseconds, so every progress
        // query below uses the same day key.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();
        // Columns 0, 2 and 8 of each row are read below as id, title and repeat count.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, date);
        int totalCnt = cursor.getCount();
        for(int i = 0; i < totalCnt; i++) {
            // The cursor starts before the first row, so each moveToNext steps onto the next row.
            cursor.moveToNext();
            int id = cursor.getInt(0);
            String title = cursor.getString(2);
            int repeat_num = cursor.getInt(8);
            // Runs one extra database query per habit row.
            int totalComplete = MApp.getMAppContext().getDatabase().progressComplete(id, date);
            EventData eventData = new EventData();
            eventData.eventID = id;
            eventData.eventName = title;
            eventData.repeatNum = repeat_num;
            eventData.progress = totalComplete;

            // Counts habits not yet completed today.
            if(totalComplete < repeat_num) {
                // For example, a habit with repeat_num 3 and 2 completions counts, while 3 of 3
                // does not.
                numIncomplete++;
            }
        }
        // Closed before returning so the cursor is released even when the count is 0.
        cursor.close();
        return numIncomplete;
    }
}
