/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is stored in preferences
 * together with a flag saying registration happened. Each incoming message becomes a local
 * notification that opens MainActivity. The title and body come from the notification payload when
 * there is one, otherwise from the "title" and "body" data keys, and each falls back to a string
 * resource when absent.
 */
package com.pelrivik.habit.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.e("FCMIntentService", "FCM: token refreshed");
        // Both values go through the DataManager that MApp binds to the application context.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);
    }
    // Called when message is received.
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = null;
        String msgBody = null;
        // Data-only messages carry their text in the key-value map instead.
        if(message.getNotification() == null) {
            title = message.getData().get("title");
            if(title == null)
                title = getString(R.string.app_name);

            msgBody = message.getData().get("body");
            if(msgBody == null)
                msgBody = getString(R.string.notification_message);
        } else {
            title = message.getNotification().getTitle();
            if(title == null)
                title = getString(R.string.app_name);
            msgBody = message.getNotification().getBody();
            if(msgBody == null)
                msgBody = getString(R.string.notification_message);
        }
        sendNotification(title, msgBody);
    }
    private void sendNotification(String title, String msgBody) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The launch intent is tagged with the FCM code, which also serves as the PendingIntent
        // request code below.
        intent.putExtra("requestCode", Definition.NOTIFICATION_FCM);
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper notiHelper = NotificationHelper.getInstance(this);
        Notification notification = notiHelper.getNotification(pendingIntent, title, msgBody, Definition.NOTIFICATION_FCM, 0);
        // The fixed id means a newer message replaces the earlier one rather than adding another
        // notification.
        notiHelper.getNotiManager().notify(Definition.NOTIFICATION_FCM, notification);
    }
}
