package com.sollatro.app.dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;

/**
 * Adds up how long the game's sessions last.
 */
public class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static final String PREFS = "analytics";
    private static final String KEY_TOTAL = "session_total_ms";
    private static SessionTracker instance;
    private AppActivity activity = null;
    private long sessionStart = 0;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        // elapsedRealtime counts from boot, including sleep, so changing the wall clock never
        // alters a session length.
        sessionStart = SystemClock.elapsedRealtime();
        Logger.debug(TAG, "session start");
    }

    public void release() {
        // Measured from the last init, which must run first.
        long length = SystemClock.elapsedRealtime() - sessionStart;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored 60000 plus a 30000 ms session saves 90000.
        long total = prefs.getLong(KEY_TOTAL, 0) + length;
        prefs.edit().putLong(KEY_TOTAL, total).apply();
        Logger.info(TAG, "session length: " + length + " ms, total: " + total + " ms");
    }
}
