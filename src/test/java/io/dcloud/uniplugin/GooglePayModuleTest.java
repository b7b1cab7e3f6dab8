/*
 * Tests GooglePayModule's pay, consumePay and init against the local BillingClient, whose products
 * and payments come only from addProduct and payNextFlow. Each helper clears results, makes one
 * call with a collecting callback and returns what arrived; only pay idles the main looper before
 * reading. payStatus means the following: 1 paid, 2 consumed, 1000 ended unpaid, 1002 product not
 * found.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.garratra.video.start.PhoneStart;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayModuleTest {
    private GooglePayModule module;
    private final List<Map<String, Object>> results = new ArrayList<>();

    @Before
    public void attach() throws Exception {
        module = (GooglePayModule) PhoneStart.attachModules(PhoneStart.openWebApp()).get("GooglePayModule");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> pay(String productId) {
        results.clear();
        module.pay(productId, UniJSCallback.of(data -> results.add((Map<String, Object>) data)));
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(0);
    }

    /** A paid purchase of productId, owned and not consumed; its purchase token. */
    private String buy(String productId) {
        BillingClient.addProduct(productId);
        BillingClient.payNextFlow();
        return (String) pay(productId).get("purchaseToken");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> init(String cache) {
        results.clear();
        module.init(cache, UniJSCallback.of(data -> results.add((Map<String, Object>) data)));
        return new ArrayList<>(results);
    }

    /** What consumePay reports of the purchase with this token, or null when it is not owned. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> consumed(String token) {
        results.clear();
        module.consumePay(UniJSCallback.of(data -> results.add((Map<String, Object>) data)));
        // consumePay reports each owned purchase it consumes. This picks the one with the given
        // token, so null on a second call shows that the first call consumed it.
        for (Map<String, Object> result : results) {
            if (token.equals(result.get("purchaseToken"))) {
                return result;
            }
        }
        return null;
    }

    @Test
    public void payReportsThePurchaseOrTheError() {
        // coins_missing was never added, so it is not found. coins_unpaid is sold, but with no
        // payment queued its flow ends unpaid.
        assertEquals(1002, pay("coins_missing").get("payStatus"));
        BillingClient.addProduct("coins_unpaid");
        assertEquals(1000, pay("coins_unpaid").get("payStatus"));

        BillingClient.addProduct("coins_100");
        BillingClient.payNextFlow();
        Map<String, Object> paid = pay("coins_100");
        assertEquals(1, paid.get("payStatus"));
        assertEquals("coins_100", paid.get("productId"));
        assertTrue(paid.get("purchaseToken") != null && paid.get("orderId") != null);
    }

    @Test
    public void consumePayConsumesAndReportsEachPurchase() {
        String token = buy("coins_200");
        String second = buy("coins_210");
        Map<String, Object> report = consumed(token);
        // consumePay takes no token, so one call consumes and reports every owned purchase, the
        // second one included.
        assertTrue(results.stream().anyMatch(result -> second.equals(result.get("purchaseToken"))));
        assertEquals(2, report.get("payStatus"));
        assertEquals("coins_200", report.get("productId"));
        assertTrue(report.get("orderId") != null);
        assertEquals(null, consumed(token));
    }

    @Test
    public void initWithNoCacheConsumesSilently() {
        String token = buy("coins_300");
        // A null cache makes init consume owned purchases without calling back.
        assertTrue(init(null).isEmpty());
        assertEquals(null, consumed(token));
    }

    @Test
    public void initVerifiesOnlyTheSameProductWithinSixtySeconds() {
        long now = System.currentTimeMillis();
        String kept = buy("coins_400");
        buy("coins_410");
        // N1 names coins_400 and is dated 45000 ms after that purchase, so the purchase is
        // verified and reported with its token. N4 names coins_410 at about the time it was
        // bought. Both are reported, in cache order.
        List<Map<String, Object>> reports = init("[{\"payNo\":\"N1\",\"googleProductId\":\"coins_400\",\"time\":" + (now + 45_000) + "},"
                + "{\"payNo\":\"N4\",\"googleProductId\":\"coins_410\",\"time\":" + now + "}]");
        assertEquals(2, reports.size());
        assertEquals("N4", reports.get(1).get("payNo"));
        assertEquals(1, reports.get(0).get("payStatus"));
        assertEquals("N1", reports.get(0).get("payNo"));
        assertEquals(kept, reports.get(0).get("purchaseToken"));

        String late = buy("coins_500");
        // 61000 ms apart is past the limit, and coins_other matches no purchase, so nothing is
        // reported. The consumed checks below show that init still consumed both purchases.
        assertTrue(init("[{\"payNo\":\"N2\",\"googleProductId\":\"coins_500\",\"time\":" + (now + 61_000) + "}]").isEmpty());
        String other = buy("coins_600");
        assertTrue(init("[{\"payNo\":\"N3\",\"googleProductId\":\"coins_other\",\"time\":" + now + "}]").isEmpty());
        assertEquals(null, consumed(late));
        assertEquals(null, consumed(other));
    }

    @Test
    public void aReconnectRepeatsNoCall() throws Exception {
        BillingClient.addProduct("coins_700");
        pay("coins_700");
        // A dropped connection after pay must not repeat the pay call, so results stays at one.
        BillingClient.disconnectAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());

        // A newly attached module still consumes after another drop, and reports payStatus 2.
        attach();
        init(null);
        String token = buy("coins_800");
        BillingClient.disconnectAll();
        assertEquals(2, consumed(token).get("payStatus"));
    }
}
