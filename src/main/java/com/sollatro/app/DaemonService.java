/*
 * Keeps a service running in the foreground under notification id 100 and starts it again when it
 * is destroyed. On Android 4.3 and later each start command first launches GrayInnerService, which
 * goes foreground under the same id, removes that notification and stops itself. The outer service
 * then calls startForeground with an empty Notification.
 */
package com.sollatro.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class DaemonService extends Service {


    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(100, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DaemonService", "onCreate");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("DaemonService", "onStartCommand");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.debug("DaemonService", "onCreate#Notification");
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(100, new Notification());
        } else {
            startForeground(100, new Notification());
        }

        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("DaemonService", "onDestroy");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(100);
        }

        // Notification 100 is cancelled first, then a new start of this service is requested from
        // the application context.
        Intent intent = new Intent(getApplicationContext(), DaemonService.class);
        startService(intent);


    }
}
