/*
 * Wraps android.util.Log with one static switch per level, all on at start; a message is dropped
 * when its level is off. Only debug and info have setters, so warn and error stay enabled. The
 * switches apply to every caller in the process.
 */
package com.sollatro.app;

import android.util.Log;

/**
 * Log wrapper with switchable levels
 */
public class Logger {
    private static boolean debugEnabled = true;
    private static boolean errorEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean infoEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setInfoEnabled(boolean enabled) {
        infoEnabled = enabled;
    }

    public static void debug(String TAG, String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (errorEnabled) {
            Log.e(TAG, msg);
        }
    }

    public static void warn(String TAG, String msg) {
        if (warnEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (infoEnabled) {
            Log.i(TAG, msg);
        }
    }

}
