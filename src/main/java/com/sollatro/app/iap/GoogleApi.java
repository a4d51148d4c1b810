package com.sollatro.app.iap;

import com.sollatro.app.Logger;

/**
 * Static bridge for the script side; every entry point forwards to the GoogleIapManager singleton
 * and reports results back through named JS callbacks.
 */
public class GoogleApi {
    private static final String TAG = "GoogleApi";

    public static void initSDK(String gameId, String gameKey, String gameBranch) {
        GoogleIapManager.getInstance().initBilling();
    }

    //从Java侧向google提交查询商品详情的请求
    public static void querySkuDetail(String goods, String callback){
        // Exceptions are swallowed here, so on failure the callback may never fire.
        try {
            GoogleIapManager.getInstance().getGoodsDetail(goods, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java前往google支付
     * @param product_id It is not the orderId, is the sku id.
     */
    public static void showPayment(String product_id, String purchase_type, String orderNo, String callback){
        try {
            Logger.debug(TAG, "showPayment: sku=" + product_id + ",orderId=" + orderNo);
            GoogleIapManager.getInstance().startGooglePay(product_id, purchase_type, orderNo, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine whether Google payment is available
     */
    public static int isGoogleIAPAvailable() {
        // Returns 1 only when Play services is present and the billing handler is both set and
        // ready; 0 otherwise.
        if (GoogleIapManager.isGooglePlayAvailable() && GoogleIapManager.getInstance().isBillingReady()) {
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * When bilingClient is not been built, call this method can be check if google service is available
     */
    public static int isGoogleAvailable() {
        // Checks Play services alone, so it can return 1 while billing is still unusable.
        if (GoogleIapManager.isGooglePlayAvailable()) {
            return 1;
        }else {
            return 0;
        }
    }

    public static int OpenGooglePayStore(String protocol, String url) {
        return GoogleIapManager.getInstance().openGooglePayStore(protocol, url);
    }
}
