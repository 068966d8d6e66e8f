/*
 * Runs the pay service found with the extra "google" through the bridge, reusing
 * GatewayServiceTest's call, await and initialize. App extends the gateway test's application. The
 * first time it builds assets, it installs UserCenter and PayCenter on that same server and keeps
 * the PayCenter so tests can read the orders and requests it received. Tests needing a user call
 * login, which initializes, logs in as the device and then collects pay_ notices. The store's
 * answers are set through BillingEngine's static methods, and stop resets the product details
 * after each test.
 */
package com.dc.angry.google_pay;

import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.gateway.GatewayServiceTest;
import com.dc.angry.google_pay.b.BillingEngine;
import com.dc.stub.gateway.PayCenter;
import com.dc.stub.gateway.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dc.angry.gateway.GatewayServiceTest.await;
import static com.dc.angry.gateway.GatewayServiceTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Google pay jobs called through the bridge as the game calls them, after a device login, against the
 * stand-in gateway server with its user and pay centers. The store stand-in answers unpaid (no product details,
 * nothing owned, every purchase cancelled) unless a test makes it answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GooglePayServiceTest.App.class)
public class GooglePayServiceTest {

    /**
     * The gateway test's application, its stand-in server also the user center and the pay center.
     */
    public static class App extends GatewayServiceTest.App {
        /**
         * Static so tests can read orders and requests; each App replaces it with the center on
         * its own server.
         */
        static PayCenter payCenter;
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // super.getAssets starts the server, so both centers are installed after it exists,
            // once per App.
            if (assets == null) {
                assets = super.getAssets();
                UserCenter.install(server);
                payCenter = PayCenter.install(server);
            }
            return assets;
        }
    }

    /**
     * The same role goes with every pay call.
     */
    private static final JSONObject ROLE = new JSONObject().fluentPut("roleId", "r1").fluentPut("roleName", "Ann")
            .fluentPut("serverId", "s1");
    /**
     * Synchronized because observers add to it from other threads.
     */
    private final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    private long pay;

    @Before
    public void start() {
        Robolectric.buildActivity(AngryActivity.class).setup();
        // Found with the extra google; every test in this file uses this reference.
        pay = JSON.parseObject(call(0, "findService", "PayService", "google")).getLongValue("__ref");
    }

    @After
    public void stop() throws Exception {
        // Called with no products, so the store again gives no product details in the next test.
        BillingEngine.answerProductInfo();
        App.server.close();
    }

    /**
     * Connects, logs in as the device and observes the notices; answers the user id.
     */
    private String login() throws Exception {
        GatewayServiceTest.initialize();
        long device = JSON.parseObject(call(0, "findService", "LoginService", "device")).getLongValue("__ref");
        // The answer is "onSuccess " followed by the user's JSON.
        String user = await(device, "login");
        // Observed after login, so only notices from later calls are kept, and events without the
        // pay_ prefix are ignored.
        ServiceFinderProxy.findService(INotifyService.class).observe((event, sender, params) -> {
            if (event.startsWith("pay_")) notices.add(event);
        });
        return JSON.parseObject(user.substring("onSuccess ".length())).getString("uid");
    }

    private String pay(String productId) throws Exception {
        // pay takes the product, the role and an empty string as its third argument.
        return await(pay, "pay", new JSONObject().fluentPut("productId", productId), ROLE, "");
    }

    private static JSONObject error(String answer) {
        assertTrue(answer, answer.startsWith("onError "));
        JSONObject error = JSON.parseObject(answer.substring("onError ".length()));
        // Flattens the error into extra's fields plus the top-level sdkCode; for example, sdkCode
        // 107002 beside pluginCode 931.
        return error.getJSONObject("extra").fluentPut("sdkCode", error.get("sdkCode"));
    }

    /**
     * The pay notices, sorted (observers are called on a pool of threads).
     */
    private String notices(int count) throws InterruptedException {
        // Waits at most 20 rounds of 50 ms for count notices, then sorts them because their
        // arrival order varies.
        for (int i = 0; i < 20 && notices.size() < count; i++) Thread.sleep(50);
        Collections.sort(notices);
        return notices.toString();
    }

    private static JSONObject lastRequest() {
        // The latest request the pay center received; it throws if there was none.
        return App.payCenter.requests.get(App.payCenter.requests.size() - 1);
    }

    @Test
    public void pricesAreTheConfiguredOnes() {
        // With no store details, the configured price is answered; an unknown id such as nope is
        // left out of the list.
        assertEquals("[{\"amount\":\"0.99\",\"currency\":\"USD\",\"price\":\"USD0.99\",\"productId\":\"gem_small\"}]",
                call(pay, "getProductLocalizePrice", Arrays.asList("gem_small", "nope")));
    }

    @Test
    public void nothingOwnedIsNothingToConsume() throws Exception {
        login();
        // With nothing owned, checkUnconsumedOrder answers false and consumeOrder answers the
        // string "-1".
        assertEquals("onSuccess false", await(pay, "checkUnconsumedOrder", "gem_small"));
        assertEquals("onSuccess \"-1\"", await(pay, "consumeOrder", "gem_large"));
    }

    @Test
    public void unknownProductEndsInTheParamError() throws Exception {
        login();
        JSONObject error = error(pay("nope"));
        // An unknown product fails with sdkCode 107002 and pluginCode 931.
        assertEquals(Arrays.asList(107002, 931), Arrays.asList(error.get("sdkCode"), error.get("pluginCode")));
    }

    @Test
    public void payCreatesAnOrderAndTheStoreCancels() throws Exception {
        String uid = login();
        // The cancel ends in 107017, yet the order was already created on the pay center.
        assertEquals(107017, error(pay("gem_small")).get("sdkCode"));
        JSONObject order = App.payCenter.orders.values().iterator().next();
        // sp_amount is null because no store price was known when the order was made.
        assertEquals(Arrays.asList(uid, "gem_small", "110", "0.99", "created", null), Arrays.asList(order.get("user_id"),
                order.get("product_id"), order.get("pay_id"), order.get("amount"), order.get("status"), order.get("sp_amount")));
        assertEquals("[pay_purchase_cancel, pay_purchase_start]", notices(2));
    }

    @Test
    public void aPaidPurchaseIsCheckedDeliveredAndConsumed() throws Exception {
        login();
        // The store answers a purchase with purchaseState 0 and the signature signed.
        BillingEngine.answerPurchase("{\"orderId\":\"GPA.1\",\"purchaseState\":0}", "signed");
        String orderId = JSON.parseObject(pay("gem_small").substring("onSuccess ".length()), String.class);
        JSONObject order = App.payCenter.orders.get(orderId);
        assertEquals("delivered", order.get("status"));
        // The receipt's productId has the store's com.local. prefix while the game asked for
        // gem_small, and the signature reaches the pay center as sign.
        assertEquals(Arrays.asList("GPA.1", "com.local.gem_small", "signed"), Arrays.asList(order.getJSONObject("receipt")
                .get("orderId"), order.getJSONObject("receipt").get("productId"), lastRequest().get("sign")));
        // After delivery the purchase is consumed, so no unconsumed order is left.
        assertEquals("onSuccess false", await(pay, "checkUnconsumedOrder", "gem_small"));
        assertEquals("[pay_checkorder_success, pay_purchase_start, pay_purchase_success]", notices(3));
    }

    @Test
    public void aPurchaseNotMadeEndsInThePurchaseError() throws Exception {
        login();
        // A purchaseState of 2 ends in 107011 rather than a delivery.
        BillingEngine.answerPurchase("{\"purchaseState\":2}", "signed");
        assertEquals(107011, error(pay("gem_small")).get("sdkCode"));
        assertEquals("[pay_purchase_failed, pay_purchase_start]", notices(2));
    }

    @Test
    public void antiAddictionRefusalsCarryTheirPayloadToTheGame() throws Exception {
        login();
        // With refusal code 1005, the pay center's payload is passed on as pluginPayload.
        App.payCenter.refuseNextOrder(1005, "{\"wait\":30}");
        JSONObject error = error(pay("gem_small"));
        assertEquals(Arrays.asList(107006, 1005, "{\"wait\":30}"), Arrays.asList(error.get("sdkCode"),
                error.get("pluginCode"), error.get("pluginPayload")));
        App.payCenter.refuseNextOrder(1006, "{\"wait\":30}");
        // With refusal code 1006, no pluginPayload reaches the game even though one was sent.
        assertNull(error(pay("gem_small")).get("pluginPayload"));
    }

    @Test
    public void storePricesAreShownAndSentWithTheOrder() throws Exception {
        // price_amount_micros 890000 gives the amount 0.89; price is the store's formatted text,
        // passed through unchanged.
        BillingEngine.answerProductInfo(
                "{\"productId\":\"com.local.gem_small\",\"price_amount_micros\":890000,\"price_currency_code\":\"EUR\",\"price\":\"0,89 €\",\"title\":\"Gems\"}",
                "{\"productId\":\"com.local.gem_large\",\"price_amount_micros\":4490000,\"price_currency_code\":\"EUR\",\"price\":\"4,49 €\",\"title\":\"Gems+\"}");
        login();
        assertEquals("[{\"amount\":\"0.89\",\"currency\":\"EUR\",\"price\":\"0,89 €\",\"productId\":\"gem_small\"}]",
                call(pay, "getProductLocalizePrice", Collections.singletonList("gem_small")));
        pay("gem_small");
        JSONObject order = App.payCenter.orders.values().iterator().next();
        // The order carries the store amount, its currency and reliable_price "1".
        assertEquals(Arrays.asList("0.89", "EUR", "1"), Arrays.asList(order.get("sp_amount"), order.get("sp_currency"),
                order.get("reliable_price")));
    }

    @Test
    public void storePricesFoundLaterAreSentForEveryOrderCheckedWithoutThem() throws Exception {
        login();
        List<String> orderIds = new ArrayList<>();
        // Both purchases are paid before any store price is known, so both orders start without
        // sp_amount.
        for (String purchase : Arrays.asList("GPA.1", "GPA.2")) {
            BillingEngine.answerPurchase("{\"orderId\":\"" + purchase + "\",\"purchaseState\":0}", "signed");
            orderIds.add(JSON.parseObject(pay("gem_small").substring("onSuccess ".length()), String.class));
        }
        BillingEngine.answerProductInfo(
                "{\"productId\":\"com.local.gem_small\",\"price_amount_micros\":890000,\"price_currency_code\":\"EUR\",\"price\":\"0,89 €\",\"title\":\"Gems\"}",
                "{\"productId\":\"com.local.gem_large\",\"price_amount_micros\":4490000,\"price_currency_code\":\"EUR\",\"price\":\"4,49 €\",\"title\":\"Gems+\"}");
        // Asking for prices after the store details are set; the orders are updated afterwards,
        // which the loop below waits for.
        call(pay, "getProductLocalizePrice", Collections.singletonList("gem_small"));
        List<Object> sent = new ArrayList<>();
        // Polls up to 60 rounds of 50 ms, rebuilding the list each round, until both orders carry
        // 0.89.
        for (int i = 0; i < 60 && !sent.equals(Arrays.asList("0.89", "0.89")); i++) {
            Thread.sleep(50);
            sent.clear();
            for (String orderId : orderIds) sent.add(App.payCenter.orders.get(orderId).get("sp_amount"));
        }
        assertEquals(Arrays.asList("0.89", "0.89"), sent);
    }
}
