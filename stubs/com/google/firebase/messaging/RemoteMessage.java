// Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, data and notification body read from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** Bundle key of the sender. */
    public static final String KEY_FROM = "from";
    /** Bundle key of the notification body; without it the message has no notification. */
    public static final String KEY_NOTIFICATION_BODY = "notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /** Every string value of the bundle other than the two keys above becomes a data entry. */
    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only these two keys stay out of data here; Firebase also drops its reserved google.
            // and gcm. keys.
            if (value instanceof String && !key.equals(KEY_FROM) && !key.equals(KEY_NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        if (bundle.containsKey(KEY_NOTIFICATION_BODY)) {
            notification = new Notification(bundle.getString(KEY_NOTIFICATION_BODY));
        } else {
            notification = null;
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the bundle carried no notification body. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
