package com.dc.angry.google_pay.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the store's billing service (the in-app billing connection the pay engine talks
 * to). It answers unpaid: it connects, owns no purchases, knows no product details (unless a
 * test's own call to answerProductInfo gives them), and every purchase flow ends cancelled by the
 * user (-1005). Only a test's own call to answerPurchase makes
 * the next purchase flow end paid, with the purchase data and signature the test gives; the store
 * writes the sku and the developer payload of the flow into that data, and the purchase is owned
 * until it is consumed. Each purchase asked for is printed with its answer.
 */
public class BillingEngine {

    private static String paidData;
    private static String paidSignature;
    private static List<String> productInfo = new ArrayList<>();

    boolean asyncInProgress;
    private boolean setupDone;
    private final ProductStore owned = new ProductStore();

    public BillingEngine(Context context, String base64PublicKey) {
    }

    public static void answerPurchase(String purchaseData, String signature) {
        paidData = purchaseData;
        paidSignature = signature;
    }

    /**
     * The product details (JSON: productId, price_amount_micros, price_currency_code, price, title) the store reports.
     */
    public static void answerProductInfo(String... details) {
        productInfo = Arrays.asList(details);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 8:
                return "Item not owned";
            case -1005:
                return "User cancelled";
            default:
                return "Unknown response " + code;
        }
    }

    public void setConnectListener(BillingConnectListener listener) {
        setupDone = true;
        listener.onConnectFinished(new BillingResult(0, ""));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void cancelPendingTask() {
        asyncInProgress = false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(0, ""), owned);
    }

    public ArrayList<String> queryProductInfo(ArrayList<String> skus) {
        ArrayList<String> found = new ArrayList<>();
        for (String detail : productInfo) {
            if (skus.contains(JSON.parseObject(detail).getString("productId"))) found.add(detail);
        }
        return found;
    }

    public void consumeAsync(PurchaseInfo purchase, ConsumeListener listener) {
        if (owned.hasPurchase(purchase.getSku())) {
            owned.removePurchase(purchase.getSku());
            listener.onConsumeFinished(purchase, new BillingResult(0, ""));
        } else {
            listener.onConsumeFinished(purchase, new BillingResult(8, ""));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFlowCallback callback, String developerPayload) {
        if (paidData == null) {
            System.out.println("store billing: purchase of " + sku + " -> cancelled");
            callback.onPurchaseFinished(new BillingResult(-1005, ""), null);
            return;
        }
        JSONObject data = JSON.parseObject(paidData);
        data.put("productId", sku);
        data.put("developerPayload", developerPayload);
        PurchaseInfo purchase = new PurchaseInfo("inapp", data.toJSONString(), paidSignature);
        paidData = null;
        owned.putPurchase(purchase);
        System.out.println("store billing: purchase of " + sku + " -> paid");
        callback.onPurchaseFinished(new BillingResult(0, ""), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface BillingConnectListener {
        void onConnectFinished(BillingResult result);
    }

    public interface PurchaseFlowCallback {
        void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, ProductStore store);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseInfo purchase, BillingResult result);
    }
}
