/*
 * Turns a broadcast with action "TIMER_ACTION" into a status-bar notification. The "param" extra
 * must hold a JSON object with string fields "title" and "text"; a missing key or malformed JSON
 * ends in a logged JSONException and nothing is posted. Tapping the notification opens
 * AppActivity. Every alarm reuses notification id 3, so a newer alarm replaces the one already
 * shown.
 */
package com.sollatro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvitia.fkqstAndroid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Looked up again on every broadcast, so a value kept from an earlier call is never relied on.
     */
    private NotificationManager notificationManager = null;
    //必须实现的方法
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  //得到通知栏管理器

        //从Intent中获取设置的信息
        try {
            String action = intent.getAction();
            if(action.equals("TIMER_ACTION")) {  //得到定时广播
                Log.e("alarm_receiver","定时闹钟");

                JSONObject json = new JSONObject(intent.getStringExtra("param"));
                String text = json.getString("text");
                String title = json.getString("title");

                // Request code 0 and flags 0 with a plain AppActivity intent, so each alarm gets a
                // matching PendingIntent with no extras.
                PendingIntent pendingIntent= PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentText(text);
                builder.setContentTitle(title);
                builder.setSmallIcon(R.drawable.ic_stat_name); //android系统状态栏的小图标
                builder.setContentIntent(pendingIntent);

                Log.e("alarm_receiver","Notification.Builder");

                // Android 8.0 and later require a channel, so channel "001" is created, which on
                // later calls reuses the existing channel, and the builder is bound to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ONE_ID = "001";
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "my_channel", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.setShowBadge(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(CHANNEL_ONE_ID);
                }

                int id = 3;
                Notification notification = builder.build();
                notificationManager.cancel(id); //先取消，  防止通知重复
                notificationManager.notify(id, notification);
            }

        } catch (JSONException e) {
            Log.e("setAlarmTimer#JSONException",e.toString());
        }
    }

}
