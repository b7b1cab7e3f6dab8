package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's queryProductDetailsAsync's listener.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
