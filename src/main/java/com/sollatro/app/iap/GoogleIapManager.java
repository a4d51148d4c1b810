/*
 * Connects Google Play in-app billing, driven through BillingManager and Session, to the
 * JavaScript side of AppActivity, sending every result back as a JSON or numeric string through
 * callJS. A single shared instance holds the state: the billing handler, the JS callback name for
 * detail queries, SKU details by id, and purchases awaiting consumption by token. setActivity must
 * run before any method that reaches getActivity, and initBilling must run before queries or
 * purchases, since readiness depends on the handler it creates. Once connected, onConnected
 * queries owned purchases on a background thread, consumes each purchased one, and reports every
 * consume outcome to the JS function OnConsumeProductUpdated.
 */
package com.sollatro.app.iap;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.game.sdk.billing.BillingManager;
import com.game.sdk.billing.Session;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing all four listener interfaces lets this single instance receive query, consume,
 * purchase and session events from the billing layer.
 */
public class GoogleIapManager implements BillingManager.ConsumeListener, BillingManager.QueryListener, BillingManager.PurchaseListener, Session.SessionCallback {

    private static final String TAG = "GoogleIAP";

    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees a partly
     * built instance.
     */
    private static volatile GoogleIapManager Instance = null;

    /**
     * Filled by onQuerySucceeded and keyed by SKU id, so a repeated query for the same id replaces
     * the earlier entry.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * While this is false, consumePurchase asks the handler to consume every purchase it stores;
     * no shown code sets it to true.
     */
    private boolean autoConsume = false;
    /**
     * The field is static, so setActivity on the singleton sets it for the whole class, and
     * isGooglePlayAvailable reads it through the instance.
     */
    private static AppActivity appActivity = null;

    public void setActivity(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    private AppActivity getActivity() {
        return appActivity;
    }

    private boolean isSandBoxTest = false;
    BillingManager googlePayHandler = null;
    Session sessionManager = null;
    /**
     * Holds only one name; getGoodsDetail overwrites it, so deliverSkuDetails sends every detail
     * reply, including a late one from an earlier request, to the most recent callback.
     */
    private String m_callbackName = "";
    private boolean m_bConnected = false;

    protected GoogleIapManager() {
    }

    /**
     * Only drops the two references, so isBillingReady returns false afterwards; no method is
     * called on the handler itself.
     */
    private void release() {

        try {
            Logger.debug(TAG, "ON_DESTROY");
            googlePayHandler = null;
            sessionManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static GoogleIapManager getInstance() {
        if (Instance == null) {
            synchronized (GoogleIapManager.class) {
                if (Instance == null) {
                    Instance = new GoogleIapManager();
                }
            }
        }
        return Instance;
    }

    /**
     * Takes BillingManager's instance as googlePayHandler, hands it the listeners and starts it
     * for the activity.
     */
    public void initBilling() {
        // All listeners are registered before start so that events raised by the started handler
        // reach this object.
        googlePayHandler = BillingManager.getInstance();
        googlePayHandler.setOnQueryFinishedListener(this);
        googlePayHandler.setOnConsumeFinishedListener(this);
        googlePayHandler.setOnPurchaseListener(this);
        googlePayHandler.setOnErrorListener(purchaseErrorListener);
        googlePayHandler.start(getActivity());
    }

    /**
     * Ready only when the handler exists and reports ready; any exception from the check also
     * counts as not ready.
     */
    public boolean isBillingReady() {
        try {
            if (googlePayHandler != null && googlePayHandler.isReady()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 了解商品详情
     */
    private void querySkuDetailsInApp(final List<String> skuList) {
        try {

            // The query runs on its own thread, and its results come back through
            // onQuerySucceeded, onQueryFailed or onQueryEmpty. If the handler is null, nothing is
            // delivered and the JS callback gets no reply.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.debug(TAG, "query-SkuDetailsInapp" + skuList.toString());

                        if (googlePayHandler != null) {
                            // The requested ids become the handler's in-app SKU set before it
                            // queries.
                            googlePayHandler.setInAppSkus(skuList);
                            googlePayHandler.queryInAppSkus();
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, "get-goods-details inapp exception: " + e.toString());
                        // The failure is still delivered, with code 2002 and an empty list, so the
                        // JS callback gets an answer.
                        deliverSkuDetails(2002, new ArrayList<String>());
                    }
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
            deliverSkuDetails(2002, new ArrayList<String>());
        }
    }


    /**
     * Wraps a response code and a list of raw SKU JSON strings into one JSON object and sends it
     * to the callback stored by getGoodsDetail. An exception, such as a null activity, is caught
     * and only printed.
     */
    private void deliverSkuDetails(int responseCode, ArrayList<String> goodsList) {
        try {

            // A nonzero code is only logged; the reply is still sent with that code.
            if (responseCode != 0) {
                Logger.error(TAG, "OnGetDetailds-fail, resp code:" + responseCode);
            }

            if (goodsList == null) {
                goodsList = new ArrayList<>();
            }
            Logger.debug(TAG, "OnGetDetailds-Finished, goods: " + goodsList.toString());
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("responseCode", responseCode);
            jsonRet.put("data", goodsList);

            // A null or empty callback name produces a warning and no reply.
            if (m_callbackName != null && m_callbackName.length() > 0) {
                getActivity().callJS(m_callbackName, jsonRet.toString());
            } else {
                Logger.warn(TAG, "OnGetDetailds-fail, onDetailsResp-Callback invalid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 拉取已购买的应用内商品
     */
    private void queryPurchasesInApp() {
        try {

            if (!isBillingReady()) {
                Logger.error(TAG, "query-Purchases: BillingClient is not ready");
            }

            Logger.debug(TAG, "query-Purchases: INAPP");
            // This runs on the thread started by getPurchasesAndConsume, not on the caller's
            // thread.
            List<Purchase> purchasesList = googlePayHandler.queryInAppPurchases();
             if (purchasesList == null) {
                Logger.info(TAG, "query-Purchases: null purchase list");
            }

             processPurchases(purchasesList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Consume every purchase in the list that is in the purchased state.
     */
    private void processPurchases(List<Purchase> purchasesList) {

        try {
            if (purchasesList != null) {
                Logger.debug(TAG, "processPurchases: " + purchasesList.size() +
                        " purchase(s)");
                for (Purchase pur : purchasesList) {
                    Logger.debug(TAG, "purchase state: " + pur.getPurchaseState() + " sku: "
                            + pur.getSku() + " sig: " + pur.getSignature() + " orderId:" + pur.getOrderId() +
                                    " token:" + pur.getPurchaseToken());
                    // Only purchases in the PURCHASED state are consumed; pending ones are skipped
                    // and come back on a later query.
                    if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Logger.debug(TAG, "purchase state: purchased.  orderId:" + pur.getOrderId());
                        consumePurchase(pur);

                    }
                }
            } else {
                Logger.debug(TAG, "processPurchases: with no purchases");
            }
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    private void consumePurchase(Purchase purchase) {

        try {
            if (purchase == null) {
                Logger.error(TAG, "consume-Purchase failed. purchase invalid");
                return;
            }

            Logger.debug(TAG,
                    "consume-Purchase purchase state: " + purchase.getPurchaseState() + " sku: "
                            + purchase.getSku() + " sig: " + purchase.getSignature()
                            + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());


            final String purchToken = purchase.getPurchaseToken();

            // The purchase is stored under its token before consuming because consume callbacks
            // return only the token, and onConsumeResult uses it to look up the purchase data.
            purchaseMap.put(purchToken, purchase);

            if (!autoConsume) {
                googlePayHandler.consume(purchToken);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onConsumeResult(int responseCode, String purchaseToken) {

        try {

              // If the token is unknown, the result is still reported, with empty purchaseData and
              // purchaseTokenSign.
              Purchase purchase = purchaseMap.get(purchaseToken);
                if (purchase == null) {

                    Logger.info(TAG, "waited_to_consume_purchases has no token: " + purchaseToken);

                } else if (responseCode == 0) {

                    Logger.debug(TAG, "onConsumeResponse Successs purchase token=" + purchaseToken);
                    // Only a success removes the entry. A failure or code 8 keeps it, and the next
                    // pass over owned purchases stores the same token again.
                    purchaseMap.remove(purchaseToken);

                } else {

                    Logger.error(TAG, "onConsumeResponse Error, code: " + responseCode + " purchase token=" + purchaseToken);
                }

                String purchaseData = "";
                String purchaseTokenSign = "";

                if (purchase != null) {
                    Logger.debug(TAG, "my app user_id: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    Logger.debug(TAG, "my app orderID: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    purchaseData = purchase.getOriginalJson();
                    purchaseTokenSign = purchase.getSignature();
                }

                // For example, a successful consume sends responseCode 0, the purchase's original
                // JSON, its token and its signature.
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("responseCode", responseCode);
                jsonRet.put("purchaseData", purchaseData);
                jsonRet.put("purchaseToken", purchaseToken);
                jsonRet.put("purchaseTokenSign", purchaseTokenSign);

                // The target JS function here is fixed by name, unlike detail replies, which use
                // the caller-supplied name.
                getActivity().callJS("OnConsumeProductUpdated", jsonRet.toString());

        } catch (JSONException ex) {
            Logger.error(TAG, "run: " + ex.toString());
        }
    }



    public void destroy() {
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns without doing anything if billing is not ready; otherwise the purchase query and its
     * consumes run on a new thread.
     */
    public  void getPurchasesAndConsume() {

        Logger.debug(TAG, "getPurchases-AndConsume Start");

        if (! isBillingReady()) {
            return ;
        }
        Logger.debug(TAG,"getPurchases-AndConsume Start 1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    queryPurchasesInApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onQuerySucceeded(String skuType, List<SkuDetails> skuDetails) {

        Logger.debug(TAG, "[onQuerySuccess] \u67e5\u8be2\u5546\u54c1\u8be6\u60c5\u6210\u529f skuType: " + skuType);
        try {
            ArrayList<String> data = new ArrayList<>();
            if (skuDetails != null) {

                for (SkuDetails item: skuDetails) {
                    Logger.debug(TAG, "sku-item: " + item.getOriginalJson() + " item-sku: " + item.getSku());
                    // The same loop feeds both the lookup map and the reply list, so the reply
                    // holds exactly the SKUs cached in this call.
                    skuDetailsMap.put(item.getSku(), item);
                    data.add(item.getOriginalJson());
                }

                Logger.debug(TAG, "onQuerySuccess: count " + skuDetailsMap.size());
            } else {
                // 虽然没有获取到商品时，无具体的错
                Logger.warn(TAG, "onQuerySuccess: null SkuDetails list");
            }

            Logger.debug(TAG, "onQuerySuccess sku list: " + data.toString());
            // Code 0 is sent even when the list was null; the reply then carries empty data.
            deliverSkuDetails(0, data);

        } catch (Exception ex) {
            Logger.error(TAG, "onQuerySuccess exception: " + ex.toString());
        }

    }

    @Override
    public void onQueryFailed(int responseCode, String skuType, List<SkuDetails> skuDetails) {
        Logger.debug(TAG,"[onQueryFail] 查询商品详情失败 skuType: " + skuType + "; responseCode: " + responseCode);
        try {

            ArrayList<String> data = new ArrayList<>();

            Logger.warn(TAG, "onQueryFail");
            // The response code from the billing layer is forwarded unchanged, always with an
            // empty list.
            deliverSkuDetails(responseCode, data);

        } catch (Exception ex) {
            Logger.error(TAG, "onQueryFail exception: " +ex.toString());
        }
    }

    @Override
    public void onQueryEmpty() {
        Logger.debug(TAG, "[onQueryError] 查询商品详情error");
        try {
            ArrayList<String> data = new ArrayList<>();
            Logger.error(TAG, "onQueryError");
            // An empty result is reported with the fixed code 2001.
            deliverSkuDetails(2001, data);

        } catch (Exception ex) {
            Logger.error(TAG, "onQueryError exception: " + ex.toString());
        }
    }

    // purchaseToken -> purchase waiting to be consumed
    public Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Any error message becomes code 2001 with no purchase, so the JS side receives purchaseToken
     * "null", userId "0" and orderId "null".
     */
    BillingManager.ErrorListener purchaseErrorListener = new BillingManager.ErrorListener() {
        @Override
        public void onError(String message) {
            Logger.debug(TAG, "[onPurchaseError] \u8d2d\u4e70\u51fa\u73b0\u5f02\u5e38");
            Log.wtf(TAG, "onPurchaseError: " + message);
            try {
                notifyPurchaseResult(2001, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reports a purchase result to the JS function GooglePayOnPurchasesUpdated, reading userId and
     * orderId from the purchase's account identifiers; any exception, including a null activity,
     * is caught and printed.
     */
    public void notifyPurchaseResult(int responseCode, Purchase purchase) {

        try {

            String purchaseToken = "null";
            if (purchase != null) {
                purchaseToken = purchase.getPurchaseToken();
            }

            String userData = purchase != null ? purchase.getAccountIdentifiers().getObfuscatedAccountId() : "0";
            String orderID = purchase != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() : "null";

            Logger.debug(TAG, "OnGoogle-PurchasesResult: responseCode=" + responseCode + " purchaseToken:" + purchaseToken);
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("responseCode", responseCode);
            jsonRet.put("purchaseToken", purchaseToken);
            jsonRet.put("userId", userData);
            jsonRet.put("orderId", orderID);
            getActivity().callJS("GooglePayOnPurchasesUpdated", jsonRet.toString());

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    @Override
    public void onConsumed(String purchaseToken) {

        Logger.debug(TAG,"[onConsumeSuccess] inapp消耗成功 purchaseToken：" + purchaseToken);
        // Success, failure and already-owned outcomes all go through onConsumeResult, so one JSON
        // shape reaches the JS side.
        onConsumeResult(0, purchaseToken);
    }

    @Override
    public void onConsumeFailed(int responseCode, String purchaseToken) {
        Logger.debug(TAG,"[onConsumeFail] inapp消耗失败 responseCode：" + responseCode +"; purchaseToken：" + purchaseToken);
        onConsumeResult(responseCode, purchaseToken);
    }

    @Override
    public void onAlreadyOwned(String purchaseToken) {
        Logger.warn(TAG, "repeat consume");
        // Already-owned is reported with the fixed code 8, and the stored purchase is kept because
        // the code is nonzero.
        onConsumeResult(8, purchaseToken);
    }

    @Override
    public void onConnected() {

        Logger.debug(TAG,"[onSetupSuccess] sdk初始化成功");
        try {

            Logger.debug(TAG, "onSetupSuccess ");

            Logger.info(TAG, "onSetupSuccess. available: " + isBillingReady());
            // On every connection, owned purchases in the purchased state are consumed and
            // reported.
            getPurchasesAndConsume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onError(int responseCode) {

        // A setup failure is only logged; nothing is sent to the JS side.
        Logger.debug(TAG, "[onSetupFail] sdk 初始化失败 responseCode："+responseCode);
        Logger.error(TAG, "onSetupFail failed:  " + responseCode);

    }

    @Override
    public void onDisconnected() {

        Logger.debug(TAG,"[onSetupError] sdk初始化error");
        Logger.debug(TAG,"onSetupError");
    }




    /**
     * Returns true only when GoogleApiAvailability reports SUCCESS for the singleton's activity;
     * any exception gives false.
     */
    public static boolean isGooglePlayAvailable() {
        boolean bCheckResult = false;
        try {

            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int resultCode =  availability
                    .isGooglePlayServicesAvailable(GoogleIapManager.getInstance().getActivity());
            Logger.debug("GooglePayHelper", "result code : " + resultCode);
            if (resultCode == ConnectionResult.SUCCESS)
                bCheckResult = true;
        } catch (Exception exception) {
            Logger.error(TAG, "check googleservice exception: " + exception.getMessage());
            exception.printStackTrace();
            bCheckResult = false;
        }

        return bCheckResult;
    }

    // 获取Google 商品详情
    public void getGoodsDetail(String products, String callback){
        Logger.debug(TAG, "get google goods detail:  " + products);
        // The callback is stored before the readiness check so that the 1001 failure reply below
        // still reaches it.
        m_callbackName = callback;
        if (! isBillingReady()) {
            Logger.error(TAG, "billing client is unavailable for get-goods-detail");
            deliverSkuDetails(1001, new ArrayList<String>());
            return ;
        }

        Logger.debug(TAG, "start query sku details inapp");
        List<String> skuList = new ArrayList<String>();

        // The split does not trim and keeps empty ids: "a, b" gives "a" and " b", and an empty
        // string gives one empty id.
        String[]     p = products.split(",");
        for (String s: p) {
            skuList.add(s);
        }

        querySkuDetailsInApp(skuList);
    }

    // 启动Google 充值
    public void startGooglePay(final String product_id, final String purchase_type, final String orderNo, final  String callback){
        Logger.debug(TAG, "startGooglePay goodsID = " + product_id + " orderID = " + orderNo);
        if (! isBillingReady()) {
            Logger.error(TAG, "billing client is unavailable for start google pay");

            try {
                // When billing is not ready, the callback receives "2003" at once and no thread is
                // started.
                getActivity().callJS(callback, "2003");
            } catch (Exception ex) {
                Logger.error(TAG, "startGooglePay try RemoteException");
                ex.printStackTrace();
            }
            return ;
        }

        // The callback learns only whether launching the purchase threw: "0" if purchase()
        // returned and "2002" if it threw. A purchase error is reported separately through
        // notifyPurchaseResult.
        new Thread(new Runnable() {

            @Override
            public void run() {

                int responseCode = 0;
                try {
                    googlePayHandler.purchase(getActivity(), product_id,purchase_type, orderNo);
                } catch (Exception e) {
                    Logger.error(TAG, "startGooglePay try RemoteException");
                    e.printStackTrace();
                    responseCode = 2002;
                }

                try {
                    getActivity().callJS(callback, "" + responseCode);
                }  catch (Exception e) {
                    Logger.error(TAG, "startGooglePay try RemoteException");
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Empty or null arguments fall back to the market and web store links built from the package
     * name. Returns 0 after launching the market link when Play services are available, 1 after
     * launching the web link when some activity can handle it, and -1 otherwise or on any
     * exception, such as no handler for the market link.
     */
    public int openGooglePayStore(String protocol, String url) {
        Logger.debug(TAG, "OpenGooglePayStore");
        try {
            if (protocol == null || protocol.isEmpty()) {
                protocol = "market://details?id=" + getActivity().getPackageName();
            }

            if (url == null || url.isEmpty()) {
                url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            //market://details是Android Intent的一个明确的Action， 而应用市场想针对Intent Filter进行订阅，定义支持market scheme来唤起自身。
            intent.setData(Uri.parse(protocol));
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
            Logger.debug("appActivity", " " + resultCode);
            //判断google play services是否可用。
            if(resultCode == ConnectionResult.SUCCESS){
                getActivity().startActivity(intent);
                return 0;
            }else{
                //实现从WEB侧拉起market。
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                    return 1;
                }

                return -1;
            }

        } catch (Exception e) {
            Logger.error("OpenGooglePlay", " Exception : " + e.toString());
        }
        return -1;
    }

    SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
