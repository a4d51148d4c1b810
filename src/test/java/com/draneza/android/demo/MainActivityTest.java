package com.draneza.android.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draneza.android.unibox.UniBoxJsInterface;

import org.cocos2dx.plugin.TestPaymentServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
// JSSE's TLS classes fail to load while Conscrypt is the first security provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {
    private static TestPaymentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestPaymentServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void widgetResultShowsDialogThatItsButtonDismisses() throws Exception {
        // The url in this reply is the one the WebView is expected to load below.
        server.reply = "{\"status\":\"ok\",\"url\":\"https://payment.draneza.co.id/unibox/page/8\"}";
        // Two amounts and two descriptions give two denominations, in array order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("guid", "G2").putExtra("secret_key", "K2").putExtra("reference", "R5")
                .putExtra("amounts", new String[] {"5000", "20000"})
                .putExtra("descriptions", new String[] {"10 Gems", "50 Gold"});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestPaymentServer.awaitAnswer();
        JSONObject request = new JSONObject(server.bodies.poll());
        // The reference extra travels as merchant.reference.
        assertEquals("R5", request.getJSONObject("merchant").getString("reference"));
        assertEquals("[{\"amount\":\"5000\",\"description\":\"10 Gems\"},"
                + "{\"amount\":\"20000\",\"description\":\"50 Gold\"}]", request.getJSONArray("denominations").toString());
        // The signature is the MD5 of guid, reference, each amount followed by its description in
        // order, then the key: "G2R5500010 Gems2000050 Gold" + "K2".
        assertEquals(TestPaymentServer.md5("G2R5" + "500010 Gems2000050 Gold" + "K2"), request.getString("signature"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of content is the FrameLayout from onCreate, and its first child is the
        // widget's WebView.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals("https://payment.draneza.co.id/unibox/page/8", web.getLastLoadedUrl());
        ((UniBoxJsInterface) web.getJavascriptInterface("jsInterface")).widgetCallback("{\"status\":\"success\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("{\"status\":\"success\"}", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal reaches the dialog through a posted message, so the looper must
        // run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
