/*
 * Wraps the Play Billing client for one-time INAPP purchases driven from JavaScript. init connects
 * the shared BillingClient and reconciles unconsumed purchases against a JSON list of cached
 * orders. pay connects if needed, looks up the product and posts the purchase screen to the
 * handler. consumePay consumes purchased items. Each result is a payStatus map sent to the last
 * stored callback with invokeAndKeepAlive, or fired as the global "myEvent" when no callback is
 * stored. Status 1 asks the script to verify a purchase, 2 reports a completed consumption, and
 * 1000 to 1004 are errors.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.common.internal.ImmutableList;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.bean.PayCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayModule extends UniModule {
    /**
     * Bound to the looper of the thread that constructs the module; startPay posts the billing
     * flow here.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Created once by init or pay and then shared; every listener reaches it through this field.
     */
    private BillingClient billingClient;

    /**
     * Error payStatus values sent by payErrorEvent, kept apart from the success statuses 1 and 2.
     */
    private static final int PAY_ERROR = 1000;
    private static final int CONSUME_ERROR = 1001;
    private static final int PRODUCT_GET_ERROR = 1002;
    private static final int NOT_SUPPORT_ERROR = 1003;
    private static final int CONNECT_TIMEOUT_ERROR = 1004;
    /**
     * Set by pay and used only to log how long the purchase took when the update listener fires.
     */
    private long startOrderTime;


    /**
     * PAY_VERIFY means bought but not yet consumed, so the script should verify it; PAY_CONFIRM
     * means consumption succeeded.
     */
    private static final int PAY_VERIFY = 1;
    private static final int PAY_CONFIRM = 2;

    private final String TAG = "PayModule";
    /**
     * Overwritten by init, pay and consumePay. Because events use invokeAndKeepAlive, several
     * events can reach the latest callback.
     */
    private UniJSCallback callback;


    /**
     * Used by consumePay. Each purchase in PURCHASED state is consumed and reported through
     * onConsumeResult. Other states are left alone, and a failed query sends PAY_ERROR.
     */
    private void handleQueriedPurchases(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // do consume
                    handlePurchase(purchase);
                }
            }
        } else {
            payErrorEvent(PAY_ERROR);
        }
    }


    /**
     * Matches unconsumed purchases against cached orders after init. With no caches, every
     * returned purchase is consumed without a report. Otherwise, a PURCHASED purchase is sent as
     * PAY_VERIFY with the cache's payNo if it lies within one minute of a cache entry and its
     * first product equals that entry's Google product id. Anything else is consumed silently.
     * Example: a purchase at 100000 ms and a cache at 150000 ms differ by 50000, within 60000, so
     * they match if the products agree.
     */
    private void reconcileCachedPurchases(List<PayCache> caches, BillingResult billingResult, List<Purchase> list) {
        // A failed query sends nothing here, unlike handleQueriedPurchases.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 是否需要验证
            for (Purchase purchase : list) {
                if (caches.size() == 0) {
                    consumeSilently(purchase);
                } else {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        boolean isValid = false;
                        String payNo = null;
                        // When several caches match, the last one in the list supplies payNo.
                        for (PayCache cache : caches) {
                            // 1 * 60 * 1000 is 60000 ms, one minute on either side of the cached
                            // time.
                            if (Math.abs(purchase.getPurchaseTime() - cache.getTime()) <= 1 * 60 * 1000) {
                                if (cache.getGoogleProductId().equals(purchase.getProducts().get(0))) {
                                    isValid = true;
                                    payNo = cache.getPayNo();
                                }
                            }
                        }
                        if (isValid) {
                            payEvent(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOrderId(), PAY_VERIFY, payNo);
                        } else {
                            consumeSilently(purchase);
                        }
                    } else {
                        // Purchases not yet in PURCHASED state are also consumed without a report.
                        consumeSilently(purchase);
                    }
                }

            }
        }
    }


    /**
     * Runs only with a ready client; otherwise the caches are not reconciled on this call.
     */
    private void doPayResult(List<PayCache> caches) {
        // 支付缓存处理
        if (billingClient != null && billingClient.isReady()) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(params, (result, list) -> reconcileCachedPurchases(caches, result, list));

        }
    }

    /**
     * Consumes a purchase and ignores the outcome, so the script gets no event either way.
     */
    private void consumeSilently(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {

        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * FEATURE_NOT_SUPPORTED ends with NOT_SUPPORT_ERROR. Any other result code, even an error,
     * goes on to the list check, where an empty list becomes PRODUCT_GET_ERROR.
     */
    private void onProductDetailsResult(String productId, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            payErrorEvent(NOT_SUPPORT_ERROR);
            return;
        }
        if (productDetailsList.size() == 0) {
            //产品可能不存在
            payErrorEvent(PRODUCT_GET_ERROR);
        } else {
            // 启动支付
            startPay(productDetailsList, productId);
        }
    }

    /**
     * Queries details for one INAPP product id; the answer comes back asynchronously to
     * onProductDetailsResult.
     */
    private void getProductDetails(String productId) {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        // to get an existing product.
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                ((billingResult, productDetailsList) -> {
                    onProductDetailsResult(productId, billingResult, productDetailsList);
                })
        );
    }

    /**
     * Product and order id come from the purchase captured when consumption started; the token
     * comes from the consume response.
     */
    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 充值完成
            payEvent(purchase.getProducts().get(0), purchaseToken, purchase.getOrderId(), PAY_CONFIRM, null);
        } else {
            payErrorEvent(CONSUME_ERROR);
        }
    }

    /**
     * Consumes the purchase so the same product can be bought again. PAY_CONFIRM is sent only
     * after Play reports the consumption as OK.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> onConsumeResult(purchase, billingResult, purchaseToken);

        billingClient.consumeAsync(params, listener);
    }


    /**
     * 支付的回调
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        Log.e(TAG, billingResult.getDebugMessage());
        // Elapsed milliseconds since pay was last called.
        Log.e(TAG, (System.currentTimeMillis() - startOrderTime) + "--->下单成功时间");

        // Called by the client for purchases started through launchBillingFlow. A purchased item
        // is sent as PAY_VERIFY without a payNo and is not consumed here; consumePay does that.
        // Purchases in other states send nothing. A cancelled purchase, any other error code or a
        // null list all give PAY_ERROR.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    payEvent(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOrderId(), PAY_VERIFY, null);
                }
            }
        } else {
            payErrorEvent(PAY_ERROR);
        }
    };


    /**
     * Shows the Play purchase screen on the module's activity. The immediate result is only
     * logged; the purchase outcome arrives later in purchasesUpdatedListener.
     */
    private void launchBillingFlow(ImmutableList productDetailsParamsList) {

        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(((Activity) mWXSDKInstance.getContext()), flowParams);
        Log.d("pay", billingResult.getResponseCode() + "===");
    }

    /**
     * @param payStatus 错误码：PAY_ERROR、CONSUME_ERROR、PRODUCT_GET_ERROR、NOT_SUPPORT_ERROR、CONNECT_TIMEOUT_ERROR
     */
    private void payErrorEvent(int payStatus) {
        Map<String, Object> data = new HashMap<>();
        data.put("payStatus", payStatus);
        // With no callback stored, the error is fired as the global event "myEvent".
        if (callback == null) {
            //到订单查询，回调接口
            mUniSDKInstance.fireGlobalEventCallback("myEvent", data);
        } else {
            callback.invokeAndKeepAlive(data);
        }
    }

    /**
     * @param productId     产品id
     * @param purchaseToken 支付Token
     * @param orderId       订单id
     * @param payStatus     支付状态
     */
    private void payEvent(String productId, String purchaseToken, String orderId, int payStatus, String payNo) {
        // payNo is added only when reconciliation matched a cached order. Live purchases and
        // consumptions carry just productId, purchaseToken, payStatus and orderId.
        Map<String, Object> data = new HashMap<>();
        data.put("productId", productId);
        data.put("purchaseToken", purchaseToken);
        data.put("payStatus", payStatus);
        data.put("orderId", orderId);
        if (payNo != null) {
            data.put("payNo", payNo);
        }
        if (callback == null) {
            //到订单查询，回调接口
            mUniSDKInstance.fireGlobalEventCallback("myEvent", data);
        } else {
            callback.invokeAndKeepAlive(data);
        }
    }


    /**
     * 验证产品，发起支付
     */
    private void startPay(List<ProductDetails> productDetailsList, String productId) {
        // Get the productDetails of the requested product
        ImmutableList productDetailsParamsList = ImmutableList.of();
        // Keeps only details whose id equals the requested one; if none match, the result is
        // PRODUCT_GET_ERROR.
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(productId)) {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );
            }
        }
        if (productDetailsParamsList.size() == 0) {
            payErrorEvent(PRODUCT_GET_ERROR);
            return;
        }
        // There is a productDetails for this product
        mHandler.post(() -> launchBillingFlow(productDetailsParamsList));
    }


    @Override
    public void onActivityPause() {
        //后台
        Log.e(TAG, "onActivityPause");
    }


    @Override
    public void onActivityResume() {
        super.onActivityResume();

        Log.e(TAG, "onActivityResume");
    }

    @UniJSMethod
    public void init(String cache, final UniJSCallback callback) {

        this.callback = callback;
        // cache is a JSON array of PayCache objects. Null or empty becomes "[]", and then every
        // unconsumed purchase is consumed without a report.
        if (TextUtils.isEmpty(cache)) {
            cache = "[]";
        }
        List<PayCache> caches = JSON.parseArray(cache, PayCache.class);

        // The client is created once and shared with pay; purchasesUpdatedListener receives every
        // later purchase update.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mWXSDKInstance.getContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            BillingClientStateListener clientStateListener = new BillingClientStateListener() {
                // Reconnecting reuses this listener, so only the first setup runs doPayResult.
                private boolean setUp;

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnects whenever the service drops, for as long as the client exists.
                    if (billingClient != null) {
                        billingClient.startConnection(this);
                    }
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (setUp) {
                        return;
                    }
                    // The setup result code is not inspected; doPayResult itself returns early
                    // when the client is not ready.
                    setUp = true;
                    //查询并处理未完成的购买
                    doPayResult(caches);
                }
            };
            billingClient.startConnection(clientStateListener);
        } else {
            // Already connected, so reconciliation runs immediately.
            doPayResult(caches);
        }
    }


    @UniJSMethod
    public void pay(String productId, final UniJSCallback callback) {
        // Each call replaces the stored callback, so results of earlier purchases that are still
        // arriving go to this one.
        this.callback = callback;
        startOrderTime = System.currentTimeMillis();
        // Connects on demand so pay works without an earlier init. Cached orders are not
        // reconciled on this path.
        if (billingClient == null || !billingClient.isReady()) {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(mWXSDKInstance.getContext())
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }
            BillingClientStateListener clientStateListener = new BillingClientStateListener() {
                // Reconnecting reuses this listener, so only the first setup answers this pay call.
                private boolean setUp;

                @Override
                public void onBillingServiceDisconnected() {
                    if (billingClient != null) {
                        billingClient.startConnection(this);
                    }
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (setUp) {
                        return;
                    }
                    setUp = true;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        getProductDetails(productId);
                    } else {
                        // Any non-OK setup result is sent as CONNECT_TIMEOUT_ERROR, whatever the
                        // actual code.
                        payErrorEvent(CONNECT_TIMEOUT_ERROR);
                    }
                }
            };
            billingClient.startConnection(clientStateListener);
        } else {
            // Ready client: go straight to the product lookup, which leads to startPay and the
            // purchase screen.
            getProductDetails(productId);
        }

    }


    /**
     * 消费
     */
    @UniJSMethod
    public void consumePay(final UniJSCallback callback) {
        this.callback = callback;
        // 支付缓存处理
        if (billingClient != null && billingClient.isReady()) {
            // No connection is opened here. Without a ready client nothing is queried and the
            // callback gets no event; with one, each purchased item is consumed and reported as
            // PAY_CONFIRM or CONSUME_ERROR.
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(params, (result, list) -> handleQueriedPurchases(result, list));
        }
    }


}
