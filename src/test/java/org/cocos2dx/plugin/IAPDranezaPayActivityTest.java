package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draneza.android.unibox.UniBoxJsInterface;

import org.cocos2dx.libIAPDranezaPay.R;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
// JSSE's TLS classes fail to load while Conscrypt is the first security provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IAPDranezaPayActivityTest {
    /**
     * The merchant fields joined: guid G1 and reference T42 come from the intent, then message,
     * urlAck and urlReturn follow.
     */
    private static final String MERCHANT = "G1T42DraneZa"
            + "http://paycenter.example/paycenter/index.php?m=dranezaPaySuccess&a=successhttp://www.draneza.co.id";
    private static final String PAGE = "https://payment.draneza.co.id/unibox/page/7";
    private static TestPaymentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestPaymentServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetEarlierRequests() {
        // The server lives for the whole class, so earlier tests' bodies would otherwise be polled
        // first.
        server.bodies.clear();
    }

    private static IAPDranezaPayActivity pay(String productType, String merchant) {
        return Robolectric.buildActivity(IAPDranezaPayActivity.class, intent(productType, merchant, "Gold")).setup().get();
    }

    private static Intent intent(String productType, String merchant, String secondGood) {
        return new Intent(RuntimeEnvironment.getApplication(), IAPDranezaPayActivity.class)
                .putExtra("transactionId", "T42").putExtra("product_type", productType)
                .putExtra("goods_arr", "[{\"goods_num\":10,\"goods_price\":5000,\"goods_name\":\"Gems\"},"
                        + "{\"goods_num\":50,\"goods_price\":20000,\"goods_name\":\"" + secondGood + "\"}]")
                .putExtra("gui", "G1").putExtra("secret_key", "S3").putExtra("by_merchant", merchant);
    }

    private static ShadowWebView webView(IAPDranezaPayActivity activity) {
        // The payment WebView is the first child of the frmDraneZa frame.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.frmDraneZa)).getChildAt(0));
    }

    @Test
    public void payPostsSignedRequestLoadsPageAndShowsResultWhoseOkFinishes() throws Exception {
        server.reply = "{\"status\":\"ok\",\"url\":\"" + PAGE + "\"}";
        IAPDranezaPayActivity activity = pay("1", "7");
        TestPaymentServer.awaitAnswer();

        assertEquals("/unibox/new", server.path);
        JSONObject request = new JSONObject(server.bodies.poll());
        JSONObject merchant = request.getJSONObject("merchant");
        assertEquals(MERCHANT, merchant.getString("guid") + merchant.getString("reference")
                + merchant.getString("message") + merchant.getString("urlAck") + merchant.getString("urlReturn"));
        // Product type 1 describes each good as its count and name; amounts are sent as strings.
        assertEquals("[{\"amount\":\"5000\",\"description\":\"10 Gems\"},"
                + "{\"amount\":\"20000\",\"description\":\"50 Gold\"}]", request.getJSONArray("denominations").toString());
        // Merchant 7 sends an empty channel.
        assertEquals("", request.getString("channel"));
        // MD5 of the merchant fields, then each good's amount and description (5000, "10 Gems",
        // 20000, "50 Gold"), then the secret key S3.
        assertEquals(TestPaymentServer.md5(MERCHANT + "500010 Gems2000050 GoldS3"), request.getString("signature"));

        ShadowWebView web = webView(activity);
        assertEquals(PAGE, web.getLastLoadedUrl());
        UniBoxJsInterface js = (UniBoxJsInterface) web.getJavascriptInterface("jsInterface");
        // The "closed" callback shows no dialog; only a result object does.
        js.widgetCallback("closed");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        js.widgetCallback("{\"status\":\"success\",\"type\":\"XL\",\"amount\":5000,"
                + "\"trxNo\":\"TX9\",\"reference\":\"T42\",\"message\":\"paid\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each result field is on its own line as "key : value", in the order received.
        assertEquals("status : success\ntype : XL\namount : 5000\ntrxNo : TX9\nreference : T42\nmessage : paid\n",
                shadowOf(dialog).getMessage().toString());
        assertEquals(IAPDranezaPayActivity.PAY_RESULT_SUCCESS, shadowOf(activity).getResultCode());
        // The result intent is the very intent the activity was started with.
        assertSame(activity.getIntent(), shadowOf(activity).getResultIntent());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the finish run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityGetsItsWidgetBack() throws Exception {
        server.reply = "{\"status\":\"ok\",\"url\":\"" + PAGE + "\"}";
        // recreate ends the first activity and starts a new one, so more than one post follows.
        Robolectric.buildActivity(IAPDranezaPayActivity.class, intent("1", "7", "Gold")).setup().recreate();
        // One post before and two after: the kept widget's and the new activity's.
        for (int i = 0; i < 1500 && ShadowLog.getLogsForTag("CHttp.onPostExecute()").size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // 1500 rounds of 10 ms cap the wait at about 15 s; three CHttp posts must give three
        // bodies.
        assertEquals(3, server.bodies.size());
    }

    @Test
    public void merchant25PaysTheFirstGoodThroughXl2() throws Exception {
        server.reply = "{\"status\":\"ok\",\"url\":\"" + PAGE + "\"}";
        // Merchant 25 pays only the first good.
        pay("2", "25");
        TestPaymentServer.awaitAnswer();

        JSONObject request = new JSONObject(server.bodies.poll());
        assertEquals("[{\"amount\":\"5000\",\"description\":\"Gems\"}]", request.getJSONArray("denominations").toString());
        assertEquals("XL2", request.getString("channel"));
        // Amount and bare name of the first good (5000, Gems), then channel XL2, then S3.
        assertEquals(TestPaymentServer.md5(MERCHANT + "5000GemsXL2S3"), request.getString("signature"));
    }

    @Test
    public void otherProductTypesDescribeEachGoodByName() throws Exception {
        server.reply = "{\"status\":\"ok\",\"url\":\"" + PAGE + "\"}";
        // Product type 3 describes a good by its name alone; a non-ASCII name is sent unchanged.
        Robolectric.buildActivity(IAPDranezaPayActivity.class, intent("3", "7", "金币")).setup();
        TestPaymentServer.awaitAnswer();

        assertEquals("[{\"amount\":\"5000\",\"description\":\"Gems\"},{\"amount\":\"20000\",\"description\":\"金币\"}]",
                new JSONObject(server.bodies.poll()).getJSONArray("denominations").toString());
    }

    @Test
    public void noAnswerFromServerIsShownAndBackCancels() throws Exception {
        // With no reply the widget hands on "-2", logs one vHttpResponse, loads no page and shows
        // the -2 in the dialog.
        server.reply = null;
        IAPDranezaPayActivity activity = pay("1", "7");

        assertEquals("-2", TestPaymentServer.awaitAnswer());
        assertEquals(1, ShadowLog.getLogsForTag("vHttpResponse").size());
        assertNull(webView(activity).getLastLoadedUrl());
        assertEquals("{\"message\":\"-2\"}", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back sets the cancel result.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(IAPDranezaPayActivity.PAY_RESULT_CANCEL, shadowOf(activity).getResultCode());
    }

    @Test
    public void answerWithoutPageIsHandedToTheResultDialog() throws Exception {
        // A body that is not JSON is wrapped in a message object, where org.json writes / as \/.
        server.reply = "<html>Bad Gateway</html>";
        IAPDranezaPayActivity activity = pay("1", "7");
        TestPaymentServer.awaitAnswer();
        assertEquals(1, ShadowLog.getLogsForTag("vHttpResponse").size());
        assertNull(webView(activity).getLastLoadedUrl());
        assertEquals("{\"message\":\"<html>Bad Gateway<\\/html>\"}",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // awaitAnswer reads the first log entry, so the first post's entry must go.
        ShadowLog.clear();
        // JSON without status ok loads no page either and is shown as received.
        server.reply = "{\"status\":\"expired\"}";
        activity = pay("1", "7");
        TestPaymentServer.awaitAnswer();
        assertNull(webView(activity).getLastLoadedUrl());
        assertEquals(server.reply, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
