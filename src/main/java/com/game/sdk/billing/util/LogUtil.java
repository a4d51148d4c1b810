package com.game.sdk.billing.util;

import android.util.Log;

/**
 * The billing SDK's log lines.
 */
public class LogUtil {

    /**
     * Both methods pass the tag and message straight to android.util.Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
