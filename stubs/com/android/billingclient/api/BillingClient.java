/*
 * Every client shares one static store and gets every answer before the call returns, where the
 * library answers later.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play Billing, which can't be had here. Every client connects to one small
 * local store that answers unpaid: it has no products and owns no purchases, and a billing flow
 * ends with no payment, unless a test's own call adds a product (addProduct) or makes the next
 * flow end in a purchase (payNextFlow). Nothing else sets them.
 */
public class BillingClient {
    private static final Set<String> products = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPays;
    private static int orders;
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private BillingClientStateListener stateListener;

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    /** For tests: the store sells this product. */
    public static void addProduct(String productId) {
        products.add(productId);
    }

    /** For tests: the next billing flow ends in a purchase. */
    public static void payNextFlow() {
        nextFlowPays = true;
    }

    /** For tests: the billing service drops every connection, as when Play stops it. */
    public static void disconnectAll() {
        for (BillingClient client : new ArrayList<>(connected)) {
            connected.remove(client);
            client.ready = false;
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the library's builder keeps it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always OK, and reported at once; the library connects first and can report failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        this.stateListener = stateListener;
        connected.add(this);
        stateListener.onBillingSetupFinished(ok());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (products.contains(product.productId)) {
                details.add(new ProductDetails(product.productId));
            }
        }
        responseListener.onProductDetailsResponse(ok(), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(ok(), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                responseListener.onConsumeResponse(ok(), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }

    /**
     * Opens no purchase screen; the library shows Play's purchase UI before the listener hears
     * anything.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextFlowPays) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The flow ended with no payment"), null);
            return ok();
        }
        nextFlowPays = false;
        orders++;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = new Purchase(productId, "token-" + orders, "GPA." + orders, System.currentTimeMillis());
        owned.add(purchase);
        listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        return ok();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "OK");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
