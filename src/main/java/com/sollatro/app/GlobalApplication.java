/*
 * Sets up Adjust attribution tracking when the app process starts, and offers a static helper that
 * tracks events by token. onCreate builds an AdjustConfig whose log level depends on whether the
 * build is debuggable, installs callbacks that only log, then passes it to Adjust.onCreate. It
 * then registers lifecycle callbacks that report activity resume and pause to Adjust.
 * attachBaseContext installs MultiDex before onCreate runs.
 */
package com.sollatro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

public class GlobalApplication extends Application {

    private static String TAG = "GlobalApplication";

    /**
     * Reads FLAG_DEBUGGABLE from the app's own info, which the manifest's debuggable setting
     * controls; any exception counts as not debuggable.
     */
    private boolean isApplicationInDebug() {

        try {
            ApplicationInfo info = getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        // The environment is production whether or not the build is debuggable; only the log level
        // below depends on it.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);


        if(isApplicationInDebug()){
            Log.d(TAG, "current app is in debug");
            config.setLogLevel(LogLevel.VERBOSE);
        }else {
            config.setLogLevel(LogLevel.ERROR);
        }

        // Each of these listeners only logs the data Adjust passes in; none of them changes app
        // state.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Logger.debug("example", "Attribution callback called!");
                Logger.debug("example", "Attribution: " + attribution.toString());
            }
        });
// set event success tracking delegate
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Logger.debug("example", "Event success callback called!");
                Logger.debug("example", "Event success data: " + eventSuccessResponseData.toString());
            }
        });
// set event failure tracking delegate
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Logger.debug("example", "Event failure callback called!");
                Logger.debug("example", "Event failure data: " + eventFailureResponseData.toString());
            }
        });
// set session success tracking delegate
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Logger.debug("example", "Session success callback called!");
                Logger.debug("example", "Session success data: " + sessionSuccessResponseData.toString());
            }
        });
// set session failure tracking delegate
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Logger.debug("example", "Session failure callback called!");
                Logger.debug("example", "Session failure data: " + sessionFailureResponseData.toString());
            }
        });
// set deferred deeplink callback listener
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            // Returning true lets Adjust open the deferred deep link itself.
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Logger.debug("example", "Deferred deep link callback called!");
                Logger.debug("example", "Deep link URL: " + deeplink);
                return true;
            }
        });

        // Lets Adjust keep sending tracked data while the app is in the background.
        config.setSendInBackground(true);


// set default session callback parameter
        Adjust.addSessionCallbackParameter("sc_foo", "sc_bar");
        Adjust.addSessionCallbackParameter("sc_key", "sc_value");

// set default session partner parameter
        Adjust.addSessionPartnerParameter("sp_foo", "sp_bar");
        Adjust.addSessionPartnerParameter("sp_key", "sp_value");

// remove default session callback parameter
        Adjust.removeSessionCallbackParameter("sc_foo");

// remove default session partner parameter
        Adjust.removeSessionPartnerParameter("sp_key");

// remove all session callback parameters
        Adjust.resetSessionCallbackParameters();

// remove all session partner parameters
        Adjust.resetSessionPartnerParameters();

        // By this point the two reset calls have removed every session callback and partner
        // parameter added above, so Adjust starts with none of them.
        Adjust.onCreate(config);
        // Registered once per process; from here on the resume and pause of every activity are
        // reported to Adjust.
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());


    }

    /**
     * Only resume and pause are forwarded, so Adjust sees the app enter and leave the foreground;
     * the other lifecycle events do nothing.
     */
    private static final class AdjustActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(final Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(final Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(final Activity activity) {}

        @Override
        public void onActivityStarted(final Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}

        @Override
        public void onActivityDestroyed(final Activity activity) {}

        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {}
    }

    /**
     * Static, so callers need no Application reference; each call builds a new AdjustEvent and
     * hands it to Adjust.trackEvent.
     */
    public static void onAdjustEvent(String eventToken) {
        Logger.debug(TAG, "on event token: " + eventToken);
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);

    }

    /**
     * MultiDex.install runs here, the earliest application hook, so classes in secondary dex files
     * can load by the time onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }
}
