// Stand-in for Firebase Cloud Messaging (firebase-messaging): a push message built from the
// extras FirebaseMessagingService was started with (keys described there).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a message from extras: all String extras but the notification pair go to getData, whereas
 * Firebase leaves reserved keys such as from out.
 */
public class RemoteMessage {
    static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        String title = data.remove(EXTRA_NOTIFICATION_TITLE);
        String body = data.remove(EXTRA_NOTIFICATION_BODY);
        if (title != null || body != null) {
            notification = new Notification(title, body);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
