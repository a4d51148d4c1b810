/*
 * Starts Tencent Bugly crash reporting for the given app id, using the application context.
 */
package com.sollatro.app;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {
    public static void initBugly(Context context, String appId) {
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
    }
}
