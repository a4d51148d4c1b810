package com.sollatro.app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollatro.app.AppActivity;
import com.sollatro.app.ScriptLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // The test store is static, so it is reset on both sides of each test to keep its products
        // and purchases from leaking between tests.
        BillingClient.resetTestStore();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the store is reset, so nothing it starts while stopping
        // sees an emptied store.
        controller.pause().stop().destroy();
        BillingClient.resetTestStore();
    }

    @Test
    public void ownedPurchasesAreConsumedAndReportedOnConnectAndOnResume() throws Exception {
        Purchase first = purchase("t1", "id1");
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, first);
        // Connecting consumes each owned purchase and reports it on OnConsumeProductUpdated.
        GoogleApi.initSDK("game", "key", "branch");
        // The connection completes off the test thread, so await polls for the report.
        JSONObject report = args(await("OnConsumeProductUpdated", 1).get(0));
        assertEquals(0, report.getInt("responseCode"));
        assertEquals(first.getOriginalJson(), report.getString("purchaseData"));
        // The signature given in purchase(): "sig-" + "t1".
        assertEquals("sig-t1", report.getString("purchaseTokenSign"));

        Purchase second = purchase("t2", "id2");
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, second);
        // Resuming queries the owned purchases again; calls accumulate, so the second report is at
        // index 1.
        controller.pause().resume();
        report = args(await("OnConsumeProductUpdated", 2).get(1));
        assertEquals(0, report.getInt("responseCode"));
        assertEquals(second.getOriginalJson(), report.getString("purchaseData"));
        assertEquals("sig-t2", report.getString("purchaseTokenSign"));
    }

    @Test
    public void querySkuDetailAnswersTheDetailsOr1001BeforeInit() throws Exception {
        GoogleApi.querySkuDetail("id1,id2", "onDetails");
        // Before initSDK there is no connection, and the answer is 1001.
        assertEquals(1001, args(await("onDetails", 1).get(0)).getInt("responseCode"));

        SkuDetails one = details("id1");
        SkuDetails two = details("id2");
        BillingClient.addTestProduct(one);
        BillingClient.addTestProduct(two);
        connect();
        GoogleApi.querySkuDetail("id1,id2", "onDetails");
        // The second onDetails call, at index 1, answers the query made after connecting.
        JSONObject answer = args(await("onDetails", 2).get(1));
        assertEquals(0, answer.getInt("responseCode"));
        // data is the list's text, as org.json writes a list it was handed
        assertEquals("[" + one.getOriginalJson() + ", " + two.getOriginalJson() + "]",
                answer.getString("data"));
    }

    @Test
    public void showPaymentLaunchesTheFlowAndAPaidFlowIsConsumedOnResume() throws Exception {
        GoogleApi.showPayment("id1", "user", "order1", "onPay");
        // Before connecting and before any details were queried, the pay callback gets the bare
        // 2003, not a JSON object.
        assertEquals("2003", rawArgs(await("onPay", 1).get(0)));

        BillingClient.addTestProduct(details("id1"));
        connect();
        GoogleApi.querySkuDetail("id1", "onDetails");
        // The details are queried first, and only then is the flow below answered with 0.
        await("onDetails", 1);
        GoogleApi.showPayment("id1", "user", "order1", "onPay");
        assertEquals("0", rawArgs(await("onPay", 2).get(1)));
        JSONObject unpaid = args(await("GooglePayOnPurchasesUpdated", 1).get(0));
        // The test store leaves this flow unpaid, which is reported as 2001.
        assertEquals(2001, unpaid.getInt("responseCode"));

        // Only the next flow is paid.
        BillingClient.payNextFlow();
        GoogleApi.showPayment("id1", "user", "order2", "onPay");
        assertEquals("0", rawArgs(await("onPay", 3).get(2)));
        controller.pause().resume();
        JSONObject consumed = args(await("OnConsumeProductUpdated", 1).get(0));
        assertEquals(0, consumed.getInt("responseCode"));
        JSONObject paid = new JSONObject(consumed.getString("purchaseData"));
        assertEquals("id1", paid.getString("productId"));
        assertEquals("order2", paid.getString("obfuscatedProfileId"));
        assertTrue(paid.getBoolean("acknowledged"));
        // The paid flow adds no second purchase update; it shows up only as the consume on resume.
        assertEquals(1, ScriptLog.calls("GooglePayOnPurchasesUpdated").size());
    }

    @Test
    public void googleAvailabilityNeedsPlayServicesAndIapAlsoReadyBilling() {
        // Play Services makes Google available; IAP also needs the billing connection.
        assertEquals(0, GoogleApi.isGoogleAvailable());
        assertEquals(0, GoogleApi.isGoogleIAPAvailable());
        installPlayServices();
        assertEquals(1, GoogleApi.isGoogleAvailable());
        assertEquals(0, GoogleApi.isGoogleIAPAvailable());
        connect();
        assertEquals(1, GoogleApi.isGoogleIAPAvailable());
    }

    @Test
    public void openGooglePayStoreUsesMarketOrWebLink() {
        String market = "market://details?id=com.valvitia.fkqstAndroid";
        String web = "https://play.google.com/store/apps/details?id=com.valvitia.fkqstAndroid";
        // -1 when neither link can be opened.
        assertEquals(-1, GoogleApi.OpenGooglePayStore(market, web));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With only a browser for the web link, the web link is opened and 1 is returned.
        assertEquals(1, GoogleApi.OpenGooglePayStore(market, web));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        installPlayServices();
        // Once Play Services is installed the market link wins, and 0 is returned.
        assertEquals(0, GoogleApi.OpenGooglePayStore(market, web));
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void connect() {
        GoogleApi.initSDK("game", "key", "branch");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static SkuDetails details(String id) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
    }

    private static Purchase purchase(String token, String sku) throws Exception {
        // purchaseState 1, orderId "o-" + token and signature "sig-" + token; for "t1" these are
        // "o-t1" and "sig-t1".
        return new Purchase("{\"orderId\":\"o-" + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", "sig-" + token);
    }

    /** Waits, idling the main looper, until the script function was called count times. */
    private static List<String> await(String fun, int count) throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s, idling so that posted callbacks can run.
        for (int i = 0; i < 250 && ScriptLog.calls(fun).size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> calls = ScriptLog.calls(fun);
        // Exactly count calls: fewer means a timeout, more means an extra call.
        assertEquals(count, calls.size());
        return calls;
    }

    private static String rawArgs(String call) {
        // 13 is the length of ".apply(null,[", and the last 3 characters are "]);"; for example,
        // "...apply(null,[0]);" gives "0".
        return call.substring(call.indexOf(".apply(null,[") + 13, call.length() - 3);
    }

    private static JSONObject args(String call) throws Exception {
        return new JSONObject(rawArgs(call));
    }
}
