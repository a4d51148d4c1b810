package com.sollatro.app;

import android.content.Context;

/**
 * Forwards the application context, not the activity, so crash reporting does not hold an
 * activity.
 */
public class BuglyHelper {
    public static void initBugly(Context context, String appId) {
        com.tencent.bugly.crashreport.a_2.a(context.getApplicationContext(), appId, false);
    }
}
