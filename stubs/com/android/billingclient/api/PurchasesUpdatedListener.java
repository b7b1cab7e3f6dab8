package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the listener of a Play Billing flow's purchases.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
