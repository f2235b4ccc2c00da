/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a system
 * notification that opens MainActivity when tapped. onNewToken records the registration token in
 * app preferences. onMessageReceived takes title and body from the notification payload, or from
 * the data map when there is none, and passes them to sendNotification, which builds the
 * notification for the running Android version. Every notification is posted under the same id, so
 * a new message replaces the one still showing.
 */
package com.pelrivik.habit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.pelrivik.habit.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMIntentService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Besides logging, the token is stored under "fcm_value" and "fcm_registration" is set
        // true, so other code can read both through the data manager.
        Log.e("FCMIntentService", "FCM:" + token);
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing notification payload means a data-only message, so title and body come from
        // the "title" and "body" keys; only the title falls back to the app name, and the body may
        // be null.
        if (remoteMessage.getNotification() == null) {
            String title = remoteMessage.getData().get("title");
            if (title == null) {
                title = getString(R.string.app_name);
            }
            sendNotification(title, remoteMessage.getData().get("body"), true);
        } else {
            String title = remoteMessage.getNotification().getTitle();
            if (title == null) {
                title = getString(R.string.app_name);
            }
            sendNotification(title, remoteMessage.getNotification().getBody(), false);
        }
    }

    private void sendNotification(String title, String messageBody, boolean isDataMessage) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 55555 with FLAG_ONE_SHOT means the tap intent can fire once; a later
        // notification recreates it. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 55555, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a channel id is required; this id matches the first channel made in
        // HabitServiceO.createNotificationChannel, and on these versions sound comes from the
        // channel, which is why only the older branch calls setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The vibration pattern {0, 0} means a 0 ms delay followed by 0 ms of vibration.
            Notification.Builder builder = new Notification.Builder(this, getString(R.string.app_label))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[]{0, 0})
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(55555, builder.build());
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[]{0, 0})
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(55555, builder.build());

        }

    }
}
