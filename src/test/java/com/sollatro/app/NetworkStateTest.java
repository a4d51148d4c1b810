package com.sollatro.app;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    /**
     * Each call passes [previous, current] state: 0 for no network, 1 for mobile only, 2 when wifi
     * is up, even with mobile.
     */
    private static final String CALL = "jsb[\"__REGFUN__\"][\"onConnectChange\"].apply(null,";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowConnectivityManager connectivity;

    @Before
    public void start() {
        // The last state is static: begin before the first reading.
        ReflectionHelpers.setStaticField(AppActivity.class, "net_state", -1);
        Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    private NetworkInfo network(int type, boolean up) {
        // A network that is up is both CONNECTED and available; one that is down is neither.
        return ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private List<String> broadcast(boolean wifi, boolean mobile) {
        connectivity.setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, wifi));
        connectivity.setNetworkInfo(TYPE_MOBILE, network(TYPE_MOBILE, mobile));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every onConnectChange call logged so far in the test, not only the one this
        // broadcast caused.
        return ScriptLog.calls("onConnectChange");
    }

    @Test
    public void eachNetworkChangeAfterTheFirstReadingReachesTheScript() {
        // The first reading only records its state, 1, and sends nothing.
        broadcast(false, true);
        broadcast(true, true);
        // Wifi joining gives 1 to 2, and both dropping gives 2 to 0.
        assertEquals(Arrays.asList(CALL + "[1,2]);", CALL + "[2,0]);"), broadcast(false, false));
        assertEquals(0, AppActivity.getConnectStatus());
        // A wifi-only device has no mobile network.
        connectivity.setNetworkInfo(TYPE_MOBILE, null);
        // A missing mobile network reads as no network rather than throwing.
        assertEquals(0, AppActivity.getConnectStatus());
    }

    @Test
    public void aSecondInstanceLeavesTheFirstOnesReceiverRegistered() {
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // The second instance is not the task root; its teardown must not unregister the first
        // one's receiver.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().pause().stop().destroy();
        broadcast(false, true);
        // A single call shows that exactly one receiver is still registered.
        assertEquals(Arrays.asList(CALL + "[1,2]);"), broadcast(true, true));
    }

    @Test
    public void firstAndRepeatedReadingsSendNothing() {
        broadcast(true, false);
        broadcast(true, false);
        assertEquals(2, AppActivity.getConnectStatus());
        // Both the first reading and a repeat of the same state log no script text at all.
        assertEquals(0, ScriptLog.texts().size());
    }

    @Test
    public void reachabilityFollowsTheActiveNetworkAndWifiGivesItsAddress() throws Exception {
        connectivity.setActiveNetworkInfo(network(TYPE_MOBILE, true));
        // Both checks follow the active network, and a null active network makes both false.
        assertTrue(AppActivity.networkReachable() && AppActivity.isNetWorkAvailable());
        connectivity.setActiveNetworkInfo(null);
        assertFalse(AppActivity.networkReachable() || AppActivity.isNetWorkAvailable());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The wifi address comes back as dotted text.
        assertEquals("192.168.1.20", AppActivity.getLocalIPAddress());
    }
}
