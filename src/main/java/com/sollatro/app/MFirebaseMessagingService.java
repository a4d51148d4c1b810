package com.sollatro.app;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * @file MFirebaseMessagingService.java
 * @brief FirebaseMessagingService
 */
public class MFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds only the first token received. Later tokens are still sent to the script but are not
     * stored here.
     */
    public static String fcmToken;
    private static AppActivity appActivity;

    public static void setAppActivity(final AppActivity app) {
        appActivity = app;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCMService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.e("FCMService", "new Token: " + token);
        notifyTokenUpdated(token);
    }

    private void notifyTokenUpdated(String token) {

        if (fcmToken == null) {
            fcmToken = token;
        }
        // A token that arrives before the activity registers is kept for getNewToken only.
        if (appActivity != null) {
            appActivity.callJS("OnFcmTokenUpdate","\"" + token + "\"");
        }
    }
}
