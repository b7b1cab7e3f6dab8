package com.android.billingclient.api;

/**
 * Stand-in for what queryPurchasesAsync is asked; the store has one product type only.
 */
public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The type is ignored here, unlike Play Billing.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
