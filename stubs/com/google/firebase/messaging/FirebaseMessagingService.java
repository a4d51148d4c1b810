// Stand-in for Firebase Cloud Messaging's service: a plain Service; nothing arrives on its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** The service cannot be bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for a received message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with a new registration token; does nothing unless overridden. */
    public void onNewToken(String token) {
    }
}
