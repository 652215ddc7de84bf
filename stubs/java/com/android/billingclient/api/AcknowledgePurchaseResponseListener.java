package com.android.billingclient.api;

/** Stand-in for the billing library's AcknowledgePurchaseResponseListener. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
