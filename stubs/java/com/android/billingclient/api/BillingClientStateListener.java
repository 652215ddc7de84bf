package com.android.billingclient.api;

/** Stand-in for the billing library's BillingClientStateListener. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
