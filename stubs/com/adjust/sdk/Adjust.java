// Stand-in for the Adjust SDK's Adjust: keeps the config and session parameters; no attribution server.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Adjust {
    private static AdjustConfig config = null;
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final Map<String, String> sessionPartnerParameters = new LinkedHashMap<>();

    private Adjust() {
    }

    /** Keeps the config; its listeners answer later calls. */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** Sessions are reported to the attribution server, which is not there: nothing to do. */
    public static void onResume() {
    }

    /** Sessions are reported to the attribution server, which is not there: nothing to do. */
    public static void onPause() {
    }

    /**
     * With no attribution server the event cannot be delivered: the config's event-failure
     * listener is told so on the main looper. Before onCreate the event is dropped.
     */
    public static void trackEvent(AdjustEvent event) {
        // This stub always reports failure, unlike the Adjust SDK, which sends the event to its
        // servers.
        if (config == null || config.onEventTrackingFailedListener == null) {
            return;
        }
        final OnEventTrackingFailedListener listener = config.onEventTrackingFailedListener;
        final AdjustEventFailure failure =
                new AdjustEventFailure(event.eventToken, "no attribution server to send the event to");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinishedEventTrackingFailed(failure);
            }
        });
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static void addSessionPartnerParameter(String key, String value) {
        sessionPartnerParameters.put(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    public static void removeSessionPartnerParameter(String key) {
        sessionPartnerParameters.remove(key);
    }

    public static void resetSessionCallbackParameters() {
        sessionCallbackParameters.clear();
    }

    public static void resetSessionPartnerParameters() {
        sessionPartnerParameters.clear();
    }

    /** For tests only: the config handed to onCreate (null before it). */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** For tests only: the session callback parameters now kept. */
    public static Map<String, String> getSessionCallbackParameters() {
        return sessionCallbackParameters;
    }

    /** For tests only: the session partner parameters now kept. */
    public static Map<String, String> getSessionPartnerParameters() {
        return sessionPartnerParameters;
    }
}
