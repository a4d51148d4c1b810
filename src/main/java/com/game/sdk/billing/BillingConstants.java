/*
 * Holds the SKU type strings and a private flag, read through isEnabled, that decides whether
 * BillingManager auto-consumes in-app purchases.
 */
package com.game.sdk.billing;

public class BillingConstants {

    public static String TYPE_INAPP = "inapp";
    public static String TYPE_SUBS = "subs";

    private static boolean enabled = false;

    private static int timeoutMillis = 10000;

    /**
     * 是否在处理购买时自动消耗一次性商品
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
