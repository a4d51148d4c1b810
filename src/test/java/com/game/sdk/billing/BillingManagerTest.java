package com.game.sdk.billing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The singleton carries state between tests, so setUp clears its cache and sets every listener
     * again.
     */
    private final BillingManager manager = BillingManager.getInstance();
    private final Recorder recorder = new Recorder();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Empties the test product store so each test starts with no products.
        BillingClient.resetTestStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.skuDetailsCache.clear();
        manager.setInAppSkus(new ArrayList<>(asList("p1")));
        manager.setOnErrorListener(recorder);
        manager.setOnPurchaseListener(recorder);
        manager.setOnQueryFinishedListener(recorder);
        manager.setOnConsumeFinishedListener(recorder);
        manager.start(activity);
        // Runs the work that is already due so start can finish. Clearing the events then drops
        // the setup callbacks, leaving only each test's own.
        idleFor(0);
        events.clear();
    }

    @After
    public void tearDown() {
        BillingClient.resetTestStore();
    }

    @Test
    public void purchaseRejectsEmptyIdUnloadedDetailsUnknownIdAndNonInappType() throws Exception {
        BillingClient.addTestProduct(details("p1", "inapp"));
        // An empty id is refused before anything else.
        manager.purchase(activity, "", "user", "order");
        // with no details loaded yet it fails and starts a details query
        manager.purchase(activity, "p1", "user", "order");
        // Lets the query started by the previous call answer. It finds p1, giving "querySucceeded
        // 1".
        idleFor(0);
        // Details are now cached, but "nope" is not among the inapp SKUs that were set.
        manager.purchase(activity, "nope", "user", "order");
        // a details query only ever caches inapp details here
        manager.skuDetailsCache.put("s1", details("s1", "subs"));
        manager.purchase(activity, "s1", "user", "order");
        // Events come in call order, one per purchase attempt plus the query result.
        assertEquals(asList("error skuid is null!", "error SDK init fail or SDK is initing!",
                "querySucceeded 1", "error This skuid was't seted when sdk init!",
                "error This skuid's type is not 'inapp'!"), events);
    }

    @Test
    public void consumeWhileNotReadyIsRetriedOnceAfterThreeSecondsThenReportedAs204() throws Exception {
        // the stand-in always connects, so a client that never gets ready is a missing one
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // Leaves the manager with no client, so the consume can never go ahead.
        client.set(manager, null);
        manager.consume("t1");
        // Nothing at 2999 ms. The single retry fires at 3000 ms and, with still no client, reports
        // 204.
        idleFor(2999);
        assertEquals(asList(), events);
        idleFor(1);
        assertEquals(asList("consumeFailed 204 t1"), events);
        // Ten more seconds bring no further event, so there is only one retry.
        idleFor(10000);
        assertEquals(1, events.size());
    }

    @Test
    public void consumeAnsweredItemAlreadyOwnedGoesToOnAlreadyOwnedWithoutRetry() throws Exception {
        // the stand-in never answers a consume with ITEM_ALREADY_OWNED
        ConsumeResponseListener callback = (ConsumeResponseListener) create(
                BillingManager.class.getName() + "$ConsumeCallback", manager, true);
        callback.onConsumeResponse(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), "t1");
        // 4000 ms is past the 3 s retry delay, so no event here means no retry happened.
        idleFor(4000);
        assertEquals(asList("alreadyOwned t1"), events);
    }

    @Test
    public void failedDetailsQueryStillFillsTheCache() throws Exception {
        // the stand-in answers an error only with no list
        SkuDetails p2 = details("p2", "inapp");
        SkuDetailsResponseListener callback = (SkuDetailsResponseListener) create(
                BillingManager.class.getName() + "$SkuDetailsCallback", manager, recorder, "inapp");
        // DEVELOPER_ERROR is response code 5, hence "queryFailed 5".
        callback.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR), asList(p2));
        assertEquals(asList("queryFailed 5"), events);
        // The list that came with the error is cached all the same.
        assertSame(p2, manager.skuDetailsCache.get("p2"));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SkuDetails details(String id, String type) throws Exception {
        // Only productId and type are set, and the checks in these tests read nothing else.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\"}");
    }

    private static Object create(String className, Object... args) throws Exception {
        // Takes the first declared constructor, so the class must have exactly one.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    private static BillingResult result(int code) throws Exception {
        // Built with the response code and an empty debug message.
        return (BillingResult) create(BillingResult.class.getName(), code, "");
    }

    private class Recorder implements BillingManager.ErrorListener, BillingManager.PurchaseListener,
            BillingManager.QueryListener, BillingManager.ConsumeListener {
        public void onError(String error) {
            events.add("error " + error);
        }

        /**
         * The int overload of onError is recorded as "setupError", separately from the String one.
         */
        public void onError(int code) {
            events.add("setupError " + code);
        }

        public void onConnected() {
            events.add("connected");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }

        public void onQueryFailed(int responseCode, String skuType, List<SkuDetails> details) {
            events.add("queryFailed " + responseCode);
        }

        public void onQuerySucceeded(String skuType, List<SkuDetails> details) {
            events.add("querySucceeded " + details.size());
        }

        public void onQueryEmpty() {
            events.add("queryEmpty");
        }

        public void onConsumeFailed(int responseCode, String purchaseToken) {
            events.add("consumeFailed " + responseCode + " " + purchaseToken);
        }

        public void onConsumed(String purchaseToken) {
            events.add("consumed " + purchaseToken);
        }

        public void onAlreadyOwned(String purchaseToken) {
            events.add("alreadyOwned " + purchaseToken);
        }
    }
}
