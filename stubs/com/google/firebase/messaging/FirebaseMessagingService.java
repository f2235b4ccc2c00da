// Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry here serves.
// A push is delivered by starting the service with an Intent whose extras carry the message:
//   "notification_title", "notification_body": the notification payload (getNotification() is
//       non-null when either is present);
//   every other String extra: the data map (the app reads "title" and "body" there).
// An Intent with action "com.google.firebase.messaging.NEW_TOKEN" instead calls onNewToken with
// the token of FirebaseMessaging.getInstance().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        } else {
            // Called on the main thread here, unlike the real background-thread delivery.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
