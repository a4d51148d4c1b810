// Stand-in for Google Play Billing's BillingClient (3.x calls): a client of an in-process store that starts with no products and no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases need no setup here; nothing in this store is ever pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds without checks; Play Billing's build throws when no purchases listener
         * is set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A purchase the store holds as owned, with the product type it was bought as. */
    private static final class OwnedPurchase {
        final String skuType;
        final Purchase purchase;

        OwnedPurchase(String skuType, Purchase purchase) {
            this.skuType = skuType;
            this.purchase = purchase;
        }
    }

    // The store, shared by every client in the process. Guarded by STORE_LOCK.
    private static final Object STORE_LOCK = new Object();
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, OwnedPurchase> ownedByToken = new LinkedHashMap<>();
    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: puts a product in the store, so that details queries for its id and type
     * answer it. A product already held with the same id and type is replaced.
     */
    public static void addTestProduct(SkuDetails details) {
        synchronized (STORE_LOCK) {
            removeProduct(details.getSku(), details.getType());
            products.add(details);
        }
    }

    /**
     * For tests only: puts a purchase in the store as owned, bought as the given type
     * (SkuType.INAPP or SkuType.SUBS). It stays owned until consumed.
     */
    public static void addTestPurchase(String skuType, Purchase purchase) {
        synchronized (STORE_LOCK) {
            ownedByToken.put(purchase.getPurchaseToken(), new OwnedPurchase(skuType, purchase));
        }
    }

    /**
     * For tests only: makes the next purchase flow paid. That flow's purchases listener gets OK
     * with a new Purchase of the flow's product, which the store holds as owned until consumed.
     */
    public static void payNextFlow() {
        synchronized (STORE_LOCK) {
            nextFlowPaid = true;
        }
    }

    /** For tests only: empties the store (no products, no purchases, next flow unpaid). */
    public static void resetTestStore() {
        synchronized (STORE_LOCK) {
            products.clear();
            ownedByToken.clear();
            nextFlowPaid = false;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects to the store: the client becomes ready and the listener gets OK on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        // This stub always answers OK; Play Billing answers the setup with an error code when
        // billing is unavailable on the device.
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Opens the purchase flow. Unless a test made it paid, the user leaves without paying: the
     * purchases listener gets USER_CANCELED and nothing is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        SkuDetails details = params.getSkuDetails();
        final BillingResult answer;
        final List<Purchase> bought;
        synchronized (STORE_LOCK) {
            if (ownedProduct(details.getSku()) != null) {
                answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                        "Product " + details.getSku() + " is already owned");
                bought = null;
            } else if (nextFlowPaid) {
                nextFlowPaid = false;
                Purchase purchase = newPurchase(details.getSku(), params.getObfuscatedAccountId(),
                        params.getObfuscatedProfileId());
                ownedByToken.put(purchase.getPurchaseToken(), new OwnedPurchase(details.getType(), purchase));
                answer = new BillingResult(BillingResponseCode.OK, "");
                bought = Collections.singletonList(purchase);
            } else {
                answer = new BillingResult(BillingResponseCode.USER_CANCELED, "The user left the purchase flow without paying");
                bought = null;
            }
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(answer, bought));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Marks an owned purchase acknowledged; ITEM_NOT_OWNED when the store holds no such token. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = notReady();
        } else {
            synchronized (STORE_LOCK) {
                OwnedPurchase owned = ownedByToken.get(params.getPurchaseToken());
                if (owned == null) {
                    answer = notOwned(params.getPurchaseToken());
                } else {
                    Purchase acknowledged = withField(owned.purchase, "acknowledged", true);
                    ownedByToken.put(params.getPurchaseToken(), new OwnedPurchase(owned.skuType, acknowledged));
                    answer = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Consumes an owned purchase, which removes it from the store; ITEM_NOT_OWNED for an unknown token. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult answer;
        if (!ready) {
            answer = notReady();
        } else {
            synchronized (STORE_LOCK) {
                if (ownedByToken.remove(token) == null) {
                    answer = notOwned(token);
                } else {
                    answer = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        post(() -> listener.onConsumeResponse(answer, token));
    }

    /** Answers the details the store holds for the asked ids of the asked type, in the asked order. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult answer;
        final List<SkuDetails> found;
        if (!ready) {
            answer = notReady();
            found = null;
        } else if (params.getSkusList() == null || params.getType() == null) {
            answer = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "The product ids and the product type must be set");
            found = null;
        } else {
            found = new ArrayList<>();
            synchronized (STORE_LOCK) {
                for (String sku : params.getSkusList()) {
                    for (SkuDetails details : products) {
                        if (sku.equals(details.getSku()) && params.getType().equals(details.getType())) {
                            found.add(details);
                        }
                    }
                }
            }
            answer = new BillingResult(BillingResponseCode.OK, "");
        }
        post(() -> listener.onSkuDetailsResponse(answer, found));
    }

    /** The purchases of the given type that the store holds as owned. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(notReady(), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (OwnedPurchase owned : ownedByToken.values()) {
                if (owned.skuType.equals(skuType)) {
                    purchases.add(owned.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected to the store");
    }

    private static BillingResult notOwned(String token) {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has the token " + token);
    }

    private static void removeProduct(String sku, String skuType) {
        for (int i = products.size() - 1; i >= 0; i--) {
            SkuDetails details = products.get(i);
            if (details.getSku().equals(sku) && details.getType().equals(skuType)) {
                products.remove(i);
            }
        }
    }

    private static OwnedPurchase ownedProduct(String sku) {
        for (OwnedPurchase owned : ownedByToken.values()) {
            if (sku.equals(owned.purchase.getSku())) {
                return owned;
            }
        }
        return null;
    }

    /** A new purchase of the product, made by the store; it has no store key, so no signature. */
    private static Purchase newPurchase(String sku, String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", UUID.randomUUID().toString());
            json.put("productId", sku);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
            // This stub gives an empty signature; Play Billing's purchases carry the store's
            // signature of this JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase withField(Purchase purchase, String name, Object value) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put(name, value);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
