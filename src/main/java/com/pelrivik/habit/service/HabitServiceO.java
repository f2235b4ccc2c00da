/*
 * Runs queued background work that puts the service in the foreground with an ongoing low-priority
 * notification and then starts HabitService. Callers go through enqueueWork, which routes each
 * request to onHandleWork. On Android O and later the notification needs a channel, so
 * createNotificationChannel registers the app's two channels once, guarded by the
 * "notification_channel_new" preference flag, which onHandleWork clears when the service channel
 * turns out to be missing. Before O the notification is built without a channel and opens
 * MainActivity instead of sending a broadcast.
 */
package com.pelrivik.habit.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.view.activity.MainActivity;

public class HabitServiceO extends JobIntentService {
    public static final int JOB_ID = 1;

    /**
     * Every request is queued under JOB_ID 1 against this class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, HabitServiceO.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Returns at once when the preference flag says the channels were already created.
            createNotificationChannel();

            String contentText = getString(R.string.alarm_hide_guide);

            Intent notificationIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
            // A tap sends a broadcast to NotificationBroadcastReceiver instead of opening an
            // activity; request code 1 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this, getString(R.string.app_label) + "service")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(0);

            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            // Checked after setup because the flag can still be true while the service channel no
            // longer exists, in which case the earlier setup call did nothing.
            NotificationChannel channel = notificationManager.getNotificationChannel(getString(R.string.app_label) + "service");

            if (channel == null) {
                // The service channel is gone; reset the flag so the channels are created again
                MApp.getMAppContext().getDataManager().setPrefBoolean("notification_channel_new", false);
                createNotificationChannel();
            }
            // Id 55556 differs from the 55555 used for message notifications, so neither replaces
            // the other; HabitService is started only after this call.
            this.startForeground(55556, builder.build());
            serviceStart();
        } else {
            String contentText = getString(R.string.noti_msg);

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // PRIORITY_MIN keeps the notification as unobtrusive here as the min-importance
            // channel does on newer versions.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(contentText)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(0)
                    .build();

            startForeground(55556, notification);
            serviceStart();
        }
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flag is set before the channels are created, so this block runs once until
            // onHandleWork resets it.
            if (!MApp.getMAppContext().getDataManager().getPrefBoolean("notification_channel_new", false)) {
                MApp.getMAppContext().getDataManager().setPrefBoolean("notification_channel_new", true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Default-importance channel whose id FCMIntentService uses for message
                // notifications.
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_label), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.app_name));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 0});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationChannel notificationChannelService = new NotificationChannel(getString(R.string.app_label) + "service", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannelService.setDescription(getString(R.string.app_name));
                notificationChannelService.enableLights(false);
                notificationChannelService.enableVibration(false);
                notificationChannelService.setSound(null, null);
                notificationChannelService.setShowBadge(false);
                // Built at default importance but lowered to IMPORTANCE_MIN before registration,
                // and given no sound, lights, vibration or badge.
                notificationChannelService.setImportance(NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(notificationChannelService);
            }
        }


    }

    public void serviceStart() {
        Intent serviceIntent = new Intent(getApplicationContext(), HabitService.class);
        getApplicationContext().startService(serviceIntent);
    }
}
