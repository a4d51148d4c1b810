// Stand-in for Bugly's crash-report entry (CrashReport): keeps the app id, no crash server.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Crash reporting set-up. There is no crash server, so it only keeps what it was handed. */
public class CrashReport {
    private static Context context = null;
    private static String appId = null;
    private static boolean debug = false;

    private CrashReport() {
    }

    /** Sets up crash reporting for the app id; the flag turns on debug logging. */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.context = context;
        CrashReport.appId = appId;
        // The flag is only kept; Bugly turns on debug logging.
        CrashReport.debug = debug;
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
