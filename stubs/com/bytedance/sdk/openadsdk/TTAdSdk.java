// Stand-in for the Bytedance ad SDK's TTAdSdk: remembers whether the SDK was initialised, and with what.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static boolean initialized = false;
    private static Context context = null;
    private static TTAdConfig config = null;

    private TTAdSdk() {
    }

    /** Keeps the context and config; ad loads answer an error until this has run. */
    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.context = context;
        TTAdSdk.config = config;
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static boolean isInitialized() {
        return initialized;
    }

    /** For tests only: forgets a previous init, so later loads answer an error again. */
    public static void resetForTests() {
        initialized = false;
        context = null;
        config = null;
    }
}
