// Stand-in for Google Play Billing's SkuDetails: a product's details, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;
    private final String sku;
    private final String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        this.originalJson = jsonSkuDetails;
        this.sku = json.optString("productId", null);
        this.type = json.optString("type", null);
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
