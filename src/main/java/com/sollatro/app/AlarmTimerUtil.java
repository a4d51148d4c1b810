/*
 * Schedules and cancels one-shot wake-up broadcasts to AlarmReceiver through AlarmManager, each
 * keyed by an integer alarm id. init must run first, because both setAlarmTimer and
 * cancelAlarmTimer build their intents and PendingIntents from the stored activity. setAlarmTimer
 * picks the most exact wake-up call the running Android level offers. cancelAlarmTimer rebuilds a
 * matching PendingIntent so the system can find and drop the same alarm.
 */
package com.sollatro.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class AlarmTimerUtil {
    private static AlarmTimerUtil instance;
    private AppActivity activity = null;

    /**
     * Lazily creates the single shared instance, which must then have init called on it.
     */
    static AlarmTimerUtil getInstance() {
        if (instance == null) {
            instance = new AlarmTimerUtil();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Log.d("AlarmTimerUtil", "init");
        this.activity = activity;
    }

    public void setAlarmTimer(int alarmId, long ms, JSONObject json) {
        // ms is an absolute wall-clock time, since the alarm uses RTC_WAKEUP; two seconds are
        // added, so ms 1,000,000 fires at 1,002,000.
        long delayMs = 2000;
        long time = ms + delayMs;

        long current = System.currentTimeMillis();
        // wait is negative when the target time has already passed.
        Logger.debug("AlarmTimerUtil", "setAlarmTimer alarmId:" + alarmId + " time:" + time + " current:" + current + " wait:" + (time - current) + "json:" + json);

        Intent intent = new Intent();
        intent.setAction("TIMER_ACTION");
        intent.setClass(this.activity, AlarmReceiver.class);
        if (json != null) {
            // The receiver gets the JSON as text under the "param" extra; with a null json the
            // extra is absent.
            intent.putExtra("param", json.toString());
        }
        // alarmId is the PendingIntent request code, so each id keeps one alarm and setting the
        // same id again replaces the earlier one, extras included.
        PendingIntent pi = PendingIntent.getBroadcast(this.activity, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // API 23 and up use setExactAndAllowWhileIdle so the alarm still fires in Doze; 21–22 use
        // setAlarmClock, 19–20 setExact, and older levels plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pi), pi);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, pi);
                }
            }
        }
    }

    public void cancelAlarmTimer(int alarmId) {
        Intent intent = new Intent();
        intent.setAction("TIMER_ACTION");
        // must match the intent used when setting the alarm
        intent.setClass(this.activity, AlarmReceiver.class);
        // PendingIntent matching compares action, component and request code but not extras, so no
        // param is needed to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(this.activity, alarmId, intent, 0);
        AlarmManager am = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
