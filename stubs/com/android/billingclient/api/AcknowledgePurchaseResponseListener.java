// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: told the result of an acknowledge call.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
