package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherStartsWithGameViewAndLogoThenTheLogoFadesAfterBoot() throws Exception {
        // The manifest's application class is the one running.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valvitia.fkqstAndroid");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // The game layout holds the GL view first, then the logo image above it.
        ViewGroup game = (ViewGroup) frame.getChildAt(0);
        assertTrue(game.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(game.getChildAt(1) instanceof ImageView);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(
                activity.getString(com.valvitia.fkqstAndroid.R.string.default_notification_channel_id)));

        // Launching also starts the daemon service.
        assertEquals(DaemonService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The logo is removed off the test thread, so the loop idles the main looper for up to 500
        // × 10 ms = 5 s.
        AppActivity.nativeBootFinish();
        for (int i = 0; i < 500 && game.getChildCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the GL view is left.
        assertEquals(1, game.getChildCount());
    }

    @Test
    public void modulesGetEachLifecycleCallUnderItsOwnName() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The modules' lines are debug lines, off in a release build.
        Logger.setDebugEnabled(true);
        // Setup ran while debug lines were off, so the list starts at this pause; restart logs
        // onRestart, onStart and onResume in that order.
        controller.pause().stop().restart().resume();
        controller.get().onBackPressed();
        controller.restoreInstanceState(new Bundle()).pause().stop().destroy();
        // Turned off again before reading, so debug lines do not carry into later tests.
        Logger.setDebugEnabled(false);
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ModuleManager")) {
            calls.add(item.msg);
        }
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onBackPressed", "onRestoreInstanceState", "onPause", "onStop", "onDestroy"), calls);
    }
}
