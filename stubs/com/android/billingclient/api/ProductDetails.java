package com.android.billingclient.api;

/**
 * Stand-in for the details of a product that the store sells.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
