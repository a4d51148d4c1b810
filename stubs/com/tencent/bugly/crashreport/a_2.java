// Stand-in for Bugly's crash-report entry (a_2, the obfuscated name the app calls): keeps the app id, no crash server.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Crash reporting set-up. There is no crash server, so it only keeps what it was handed. */
public class a_2 {
    private static Context context = null;
    private static String appId = null;
    private static boolean debug = false;

    private a_2() {
    }

    /** Sets up crash reporting for the app id; the flag turns on debug logging. */
    public static void a(Context context, String appId, boolean debug) {
        a_2.context = context;
        a_2.appId = appId;
        a_2.debug = debug;
    }

    /** For tests only: the app id handed to the last set-up (null before any). */
    public static String getAppId() {
        return appId;
    }

    /** For tests only: the context handed to the last set-up (null before any). */
    public static Context getContext() {
        return context;
    }
}
