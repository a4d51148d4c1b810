package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void adjustEventReachesTheListenersConfiguredAtAppStart() {
        // A non-null config means application start has already set up the SDK.
        assertNotNull(Adjust.getConfig());
        // The listener's answer is a debug line, off in a release build.
        Logger.setDebugEnabled(true);
        GlobalApplication.onAdjustEvent("evt42");
        shadowOf(Looper.getMainLooper()).idle();
        // Reset so that later tests log as a release build.
        Logger.setDebugEnabled(false);
        assertEquals(1, count("example", "eventToken:evt42"));
    }

    @Test
    public void startUpHandsBuglyTheAppIdAndApplicationContext() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppId());
        assertSame(app, CrashReport.getContext());
    }

    @Test
    public void daemonServiceGoesForegroundAndRestartsWhenDestroyed() {
        ServiceController<DaemonService> daemon =
                Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertEquals(100, shadowOf(daemon.get()).getLastForegroundNotificationId());
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // The daemon starts the inner service. That service drops its foreground state and stops
        // itself, and both are checked below.
        ShadowService gray = shadowOf(Robolectric.buildService(DaemonService.GrayInnerService.class,
                shadowApp.getNextStartedService()).create().startCommand(0, 1).get());
        assertTrue(gray.isForegroundStopped());
        assertTrue(gray.isStoppedBySelf());

        // Destroying the daemon cancels notification 100 and starts the daemon again.
        daemon.destroy();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100));
        assertEquals(DaemonService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissionResult100SendsTheAppInstallEvent() {
        assertEquals(1, installEventsAfterPermissionResult());
        assertTrue(app.getSharedPreferences("analytics", 0).getBoolean("app_install_sent", false));
    }

    @Test
    public void appInstallEventIsNotSentAgain() {
        // With the flag already stored, a later permission result sends nothing.
        app.getSharedPreferences("analytics", 0).edit().putBoolean("app_install_sent", true).commit();
        assertEquals(0, installEventsAfterPermissionResult());
    }

    private int installEventsAfterPermissionResult() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The event is an info line, off in a release build.
        Logger.setInfoEnabled(true);
        // Request code 100 with phone state granted is what triggers the install event.
        activity.onRequestPermissionsResult(100, new String[] {"android.permission.READ_PHONE_STATE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Logger.setInfoEnabled(false);
        return count("AnalyticsManager", "send event: appInstall");
    }

    /**
     * Counts the log lines under a tag whose message contains the text.
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }
}
