package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Play Billing purchase of one product.
 */
public class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String productId, String purchaseToken, String orderId, long purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    /**
     * Always PURCHASED here, unlike Play Billing, which can also give PENDING or an unspecified
     * state.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
