package com.android.billingclient.api;

/**
 * Stand-in for the listener of a Play Billing connection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
