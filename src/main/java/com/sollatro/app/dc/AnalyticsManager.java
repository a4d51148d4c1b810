package com.sollatro.app.dc;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;

/**
 * Sends the app's analytics events; the app-install event goes out once per installation.
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    private static final String PREFS = "analytics";
    private static final String KEY_INSTALL_SENT = "app_install_sent";
    private static AnalyticsManager instance;
    private AppActivity activity = null;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Logger.debug(TAG, "init");
        this.activity = activity;
    }

    public void sendAppInstallEvent() {
        // Shares the "analytics" file with SessionTracker, under its own key.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_INSTALL_SENT, false)) {
            Logger.debug(TAG, "appInstall event already sent");
            return;
        }
        // The flag is set before the event is logged. apply() updates the in-memory prefs at once,
        // so a second call in the same process already returns early.
        prefs.edit().putBoolean(KEY_INSTALL_SENT, true).apply();
        Logger.info(TAG, "send event: appInstall");
    }
}
