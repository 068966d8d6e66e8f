/*
 * Declares the billing operations the pay service relies on: a readiness check, a connection
 * listener, launching a purchase, querying owned purchases, looking up product info and consuming
 * a purchase. Only the product-info lookup returns its result directly; the rest report back
 * through callbacks.
 */
package com.dc.angry.google_pay;

import android.app.Activity;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.google_pay.b.BillingEngine;
import com.dc.angry.google_pay.b.BillingResult;
import com.dc.angry.google_pay.b.PurchaseInfo;

import java.util.ArrayList;

public interface GooglePayApi {

    boolean isReady();

    void setUpdateListener(final BillingEngine.BillingConnectListener connectListener);

    void purchase(final Activity activity, final String sku, int requestCode,
                  final BillingEngine.PurchaseFlowCallback purchaseFlowCallback, String exInfo);

    /**
     * The callback gets the query result and, when the engine returned a store, a function looking
     * up a purchase by SKU; otherwise that function is null.
     */
    void queryInventory(boolean querySkuDetails,
                        Action2<BillingResult, Func1<PurchaseInfo, String>> callback);

    ArrayList<String> queryProductInfo(ArrayList<String> skus);

    void consumePurchase(PurchaseInfo purchase, Action2<PurchaseInfo, BillingResult> callback);

}
