package com.sollatro.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sollatro.app.AppActivity;
import com.sollatro.app.ScriptLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Every test checks the show events under this name.
        AdApi.registerTTAdOnShowCallback("onAdEvent");
    }

    @After
    public void keepSdkInitialised() {
        // The app inits the SDK once per process; undo resetForTests.
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().build());
    }

    @Test
    public void rewardedVideoReportsShowThenCompletionWithToken() {
        AdApi.startShowTTAd("u1", "gold", 5, "tk1", "onAdDone");
        idle();
        // On success both callbacks get code 0 and the token passed to startShowTTAd.
        assertTrue(only("onAdEvent").contains("[{\"code\":0,\"token\":\"tk1\""));
        assertTrue(only("onAdDone").contains("[{\"code\":0,\"token\":\"tk1\""));
    }

    @Test
    public void loadErrorReaches101OnTheShowCallback() {
        // With the SDK uninitialised the load fails: the show callback gets 101 and the complete
        // callback is never called.
        TTAdSdk.resetForTests();
        AdApi.startShowTTAd("u1", "gold", 5, "tk2", "onAdDone");
        idle();
        assertTrue(only("onAdEvent").contains("[{\"code\":101,\"token\":\"tk2\""));
        assertTrue(ScriptLog.calls("onAdDone").isEmpty());
    }

    @Test
    public void emptyCompleteCallbackLoadsNoAd() {
        // The script bridge hands a new string, not the interned literal.
        AdApi.startShowTTAd("u1", "gold", 5, "tk3", new String());
        idle();
        // An empty complete callback name stops the call before any load, so not even a show event
        // is sent.
        assertTrue(ScriptLog.calls("onAdEvent").isEmpty());
    }

    private static void idle() {
        // Delivers the callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String only(String fun) {
        List<String> calls = ScriptLog.calls(fun);
        // Exactly one call, so a repeated event fails the test.
        assertEquals(1, calls.size());
        return calls.get(0);
    }
}
