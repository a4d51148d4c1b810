/*
 * Wraps the Play Billing client in a singleton. start builds the client and connects it. Each
 * successful setup queries details for the configured in-app and subscription SKUs into
 * skuDetailsCache, and 3 seconds later queries the owned in-app purchases. purchase looks up a
 * cached in-app SkuDetails and launches the billing flow; Play returns the result to the
 * PurchasesUpdatedListener, which hands each purchase to handlePurchase to be acknowledged and,
 * when BillingConstants.isEnabled, consumed. Call setInAppSkus before start, or the setup-time
 * query only logs an error and no in-app details get cached.
 */
package com.game.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.game.sdk.billing.util.LogUtil;
import com.game.sdk.billing.util.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most listener fields are read when a callback fires, so replacing a listener affects callbacks
 * already pending. SkuDetailsCallback is the exception: it keeps the query listener that was set
 * when the query started.
 */
public class BillingManager {

    private final static String LT = "SDK_Sample_Billing";

    private BillingClient billingClient;
    private ErrorListener errorListener;
    private PurchaseListener purchaseListener;
    private QueryListener queryListener;
    private ConsumeListener consumeListener;

    private BillingManager() {
    }

    private List<String> inAppSkus = new ArrayList<>();
    private List<String> subsSkus = new ArrayList<>();
    //商品详情缓存
    HashMap<String, SkuDetails> skuDetailsCache = new HashMap<>();
    int retryCount = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final BillingManager instance = new BillingManager();

    public static BillingManager getInstance() {
        return instance;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void setOnQueryFinishedListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    public void setOnConsumeFinishedListener(ConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    /**
     * The list is kept as given and used for both queries and getSkuType. If it is null,
     * queryInAppSkus only logs, and getSkuType never returns inapp.
     */
    public void setInAppSkus(List<String> inAppSkus) {
        this.inAppSkus = inAppSkus;
    }

    /**
     * Builds the BillingClient for the activity and connects it; Play's purchase results go
     * through handlePurchase, failures to the error listener.
     */
    public void start(Activity activity) {
        // On OK with a non-null list, each purchase goes to handlePurchase. Any other code, or OK
        // with a null list, goes to errorListener with the code.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                logInfo("[onPurchasesUpdated] responseCode: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (errorListener != null) {
                    errorListener.onError("purchase failed, responseCode: " + responseCode);
                }
            }
        }).enablePendingPurchases().build();
        // Connects asynchronously; SKU queries start only once the setup callback reports OK.
        ensureConnected();
    }

    public interface ErrorListener{
        public void onError(String error);
    }

    /**
     * Reports connection state, not purchase results: onConnected and onError come from the setup
     * callback, and onDisconnected comes when the service drops.
     */
    public interface PurchaseListener {
        public void onError(int code);

        public void onConnected();

        public void onDisconnected();
    }

    /**
     * onQueryEmpty fires when the client is not ready. onQueryFailed gets the response code and a
     * detail list that may be null.
     */
    public interface QueryListener {

        public void onQueryFailed(int responseCode, String callerskuType, List<SkuDetails> detailsList);

        public void onQuerySucceeded(String callerskuType, List<SkuDetails> detailsList);

        public void onQueryEmpty();
    }

    public interface ConsumeListener {

        /**
         * @param responseCode  错误码
         * @param purchaseToken 商品token
         */
        public void onConsumeFailed(int responseCode, String purchaseToken);

        /**
         * @param purchaseToken 商品token
         */
        public void onConsumed(String purchaseToken);


        /**
         * @param purchaseToken 商品token
         */
        public void onAlreadyOwned(String purchaseToken);
    }

    /**
     * 发起购买
     *
     * @param skuDetails 购买商品详情
     */
    private void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        if (!isReady()) {
            logError("[purchase] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (errorListener != null) {
                errorListener.onError("SDK unavailable, BillingClient is null or disconnected google play services!");
            }
            return;
        }
        logInfo("start [purchase] type: " + skuDetails.getType() + "  sku: " + skuDetails.getSku());
        BillingFlowParams.Builder mBillingFlowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        logInfo("start [purchase] obfuscatedAccountid: " + obfuscatedAccountId);
        // For example, a 65-character account id is skipped and the flow still launches without
        // it.
        if (!TextUtils.isEmpty(obfuscatedAccountId) && obfuscatedAccountId.length() <= 64) {
            mBillingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }
        logInfo("start [purchase] obfuscatedProfileId: " + obfuscatedProfileId);
        if (!TextUtils.isEmpty(obfuscatedProfileId) && obfuscatedProfileId.length() <= 64) {
            mBillingFlowParamsBuilder.setObfuscatedProfileId(obfuscatedProfileId);
        }
        BillingFlowParams mBillingFlowParams = mBillingFlowParamsBuilder.build();
        // Purchase results arrive later in the PurchasesUpdatedListener set in start.
        billingClient.launchBillingFlow(activity, mBillingFlowParams);
    }

    /**
     * Checks run in this order: empty id, empty cache, id not cached, cached type not inapp. Each
     * failed check reports through errorListener and stops, so subscriptions cannot be bought
     * through this method.
     */
    public void purchase(Activity activity, String skuId, String obfuscatedAccountId, String obfuscatedProfileId) {
        if (TextUtils.isEmpty(skuId)) {
            if (errorListener != null) {
                errorListener.onError("skuid is null!");
            }
            return;
        }
        // An empty cache starts a fresh in-app detail query, and the caller must retry once it
        // finishes.
        if (skuDetailsCache == null || skuDetailsCache.isEmpty()) {
            if (errorListener != null) {
                errorListener.onError("SDK init fail or SDK is initing!");
            }
            queryInAppSkus();
            return;
        }
        SkuDetails skuDetails = skuDetailsCache.get(skuId);
        if (skuDetails == null) {
            if (errorListener != null) {
                errorListener.onError("This skuid was't seted when sdk init!");
            }
            return;
        } else if (!BillingClient.SkuType.INAPP.equals(skuDetails.getType())) {
            if (errorListener != null) {
                errorListener.onError("This skuid's type is not 'inapp'!");
            }
            return;
        }
        launchPurchaseFlow(activity, skuDetails, obfuscatedAccountId, obfuscatedProfileId);
    }

    /**
     * The acknowledgement and the consumption are both issued without waiting on each other. The
     * acknowledgement result is only logged.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase == null) {
            logInfo("purchase is null");
            return;
        }
        logInfo(purchase.toString());
        if (!purchase.isAcknowledged()) {
            //确认接口
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    logInfo(purchase.getSku() + "_[acknowledgePurchase]: " + billingResult.getResponseCode());
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        } else logInfo("purchase is Acknowledged ");
        //消耗商品接口，只针对消耗型
        if (BillingClient.SkuType.INAPP.equals(getSkuType(purchase.getSku())) && BillingConstants.isEnabled()) {
            consume(purchase.getPurchaseToken());
        }
    }

    /**
     * Public entry point; it allows one delayed retry on failure.
     */
    public void consume(String purchaseToken) {
        consumePurchase(purchaseToken, true);
    }

    /**
     * With retryOnFailure true, a failure schedules one retry with the flag false. With it false,
     * the failure goes to consumeListener. When not ready on that second attempt, the listener
     * gets code 204.
     */
    private void consumePurchase(final String purchaseToken, boolean retryOnFailure) {
        if (!isReady()) {
            logError("[consumeAsync] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (retryOnFailure) {
                logError("[consumeAsync] error: BillingClient is null or is not ready, 3 seconds later will consume again!");
                retryConsume(purchaseToken);
            } else if (consumeListener != null) {
                consumeListener.onConsumeFailed(204, purchaseToken);
            }
            return;
        }
        logInfo("[consumeAsync] purchaseToken: " + purchaseToken);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The callback carries the retry flag so it can decide whether to retry.
        billingClient.consumeAsync(consumeParams, new ConsumeCallback(retryOnFailure));
    }

    /**
     * Handles one consumeAsync result and decides between success, already owned, retry, or
     * failure report.
     */
    private class ConsumeCallback implements ConsumeResponseListener {
        boolean retryOnFailure = false;

        public ConsumeCallback(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (consumeListener == null) {
                logError("警告:接收到消耗商品回调，但消耗商品接口为Null，请设置消耗商品回调接口。eg:setOnConsumeFinishedListener()");
            }
            int responseCode = billingResult.getResponseCode();
            logInfo("[onConsumeResponse] responseCode: " + responseCode);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (consumeListener != null) {
                    consumeListener.onConsumed(purchaseToken);
                }
            } else {
                // Any failure also starts a reconnect if the client has dropped.
                if (!isReady()) {
                    ensureConnected();
                }
                // Already-owned results are reported directly and never retried.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (consumeListener != null) consumeListener.onAlreadyOwned(purchaseToken);
                } else if (responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && retryOnFailure) {
                    retryConsume(purchaseToken);
                } else if (consumeListener != null) {
                    consumeListener.onConsumeFailed(responseCode, purchaseToken);
                }
            }
        }
    }


    /**
     * 获取skuDetailsList，消耗型，非消耗型，订阅型
     */
    private void querySkuDetails(String skuType) {
        try {
            if (!isReady()) {
                logError(skuType + " [queryInventory] error: BillingClient is null or is not ready, try connect again!");
                if (queryListener != null) {
                    queryListener.onQueryEmpty();
                }
                return;
            }
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                params.setSkusList(inAppSkus).setType(BillingClient.SkuType.INAPP);
            } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                params.setSkusList(subsSkus).setType(BillingClient.SkuType.SUBS);
            }
            // The callback captures the listener set at this moment.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsCallback(BillingManager.this.queryListener, skuType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges returned details into skuDetailsCache, then notifies the query listener captured at
     * query time.
     */
    private class SkuDetailsCallback implements SkuDetailsResponseListener {

        private QueryListener queryListener;
        private String queryType;

        public SkuDetailsCallback(QueryListener queryListener, String queryType) {
            this.queryListener = queryListener;
            this.queryType = queryType;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            //查询顺序:onBillingSetupFinished->queryInAppSkus;onBillingSetupFinished->querySubsSkus;onBillingSetupFinished->queryInAppPurchases(3s延时)
            int responseCode = billingResult.getResponseCode();
            try {
                // Caching happens before any response-code check and even when no listener is set,
                // so purchase can use whatever details came back.
                if (skuDetailsCache == null) {
                    skuDetailsCache = new HashMap<>();
                }
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // An id that is already cached keeps its old details, so later queries do
                        // not refresh prices.
                        if (!skuDetailsCache.containsKey(skuDetails.getSku())) {
                            skuDetailsCache.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (queryListener == null) {
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。eg:setOnQueryFinishedListener()");
                return;
            }
            // Success needs both OK and a non-null list; OK with a null list is reported as a
            // failure.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                queryListener.onQuerySucceeded(queryType, skuDetailsList);
            } else {
                logInfo("[onQueryFail] responseCode: " + responseCode + "\n" + billingResult.getDebugMessage());
                queryListener.onQueryFailed(responseCode, queryType, skuDetailsList);
            }
        }
    }

    /**
     * 消耗失败后、进行重试
     */
    private void retryConsume(final String purchaseToken) {
        logInfo("[consumeRetry] 3 seconds later try consume purchase again!");
        //延迟3S进行消耗重试
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                consumePurchase(purchaseToken, false);
            }
        }, 3000L);
    }

    /**
     * 查询已拥有的商品列表
     */
    private List<Purchase> queryPurchases(String skuType) {
        logInfo("[queryPurchases] " + skuType);
        if (!isReady()) {
            logError("[queryPurchases] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
        } else {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                if (purchases != null) {
                    logInfo("[queryPurchases] size= " + purchases.size());
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else {
                    // Reached only when the list is null, so this logs "null".
                    logInfo("[queryPurchases] size is " + (purchases != null ? purchases.size() : null));
                }
                return purchases;
            }
        }
        return null;
    }

    /**
     * 链接检测
     */
    public boolean ensureConnected() {
        if (billingClient == null) {
            logError("初始化失败:mBillingClient==null");
            return false;
        }
        if (!billingClient.isReady()) {
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects here; the next call that finds the client not ready
                    // starts a new connection.
                    logError("初始化失败:onBillingServiceDisconnected");
                    if (purchaseListener != null) {
                        purchaseListener.onDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    retryCount = 0;
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // Every successful setup, reconnects included, queries SKU details and
                        // owned purchases again.
                        queryInAppSkus();
                        querySubsSkus();
                        //延迟3S查询
                        TaskExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryInAppPurchases();
                            }
                        }, 3000L);

                        if (purchaseListener != null) {
                            purchaseListener.onConnected();
                        }
                    } else {
                        logError("初始化失败:onError:code=" + responseCode);
                        if (purchaseListener != null) {
                            purchaseListener.onError(responseCode);
                        }
                    }
                }
            };
            billingClient.startConnection(stateListener);
            return false;
        }
        return true;
    }

    private void logInfo(String info) {
        LogUtil.d(LT, info);
    }

    private void logError(String info) {
        LogUtil.e(LT, info);
    }

    /**
     * @param skuId 商品Id
     * @return 商品类型
     */
    public String getSkuType(String skuId) {
        if (inAppSkus != null && inAppSkus.contains(skuId)) {
            return BillingClient.SkuType.INAPP;
        }
        if (subsSkus != null && subsSkus.contains(skuId)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    /**
     * 查询消耗商品
     */
    public void queryInAppSkus() {
        //商品查询在初始化完成时进行查询，查询已拥有的商品在3S延时后进行查询
        if (inAppSkus != null && inAppSkus.size() > 0) {
            // An empty or null list only logs; no query listener is called.
            querySkuDetails(BillingClient.SkuType.INAPP);
        } else {
            logError("Please set inAppSKUS config first!");
        }
    }

    /**
     * 查询订阅商品
     */
    public void querySubsSkus() {
        //商品查询在初始化完成时进行查询，查询已拥有的商品在3S延时后进行查询
        if (subsSkus != null && subsSkus.size() > 0) {
            // An empty or null subscription list only logs; no query listener is called.
            querySkuDetails(BillingClient.SkuType.SUBS);
        } else {
            logError("Please set subsSKUS config first!");
        }
    }

    /**
     * 查询已拥有商品列表
     */
    public List<Purchase> queryInAppPurchases() {
        // Also runs handlePurchase on each result, so calling this can acknowledge and consume
        // purchases.
        return queryPurchases(BillingClient.SkuType.INAPP);
    }

    public boolean isReady() {
        // Also false before start, when no client exists.
        return billingClient != null && billingClient.isReady();
    }
}
