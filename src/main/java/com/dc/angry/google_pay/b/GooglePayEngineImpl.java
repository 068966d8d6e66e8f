/*
 * Adapts BillingEngine to GoogleBillingClient. initialize must run first, because every other
 * method dereferences the engine it builds. Purchases and inventory queries cancel any pending
 * background task of the engine before starting their own. Consumption, readiness, listener setup
 * and activity results pass straight through.
 */
package com.dc.angry.google_pay.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.google_pay.GoogleBillingClient;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;

public class GooglePayEngineImpl implements GoogleBillingClient {

    /**
     * Null until initialize is called.
     */
    private BillingEngine engine;

    @Override
    public void initialize(Context context, String pKey) {
        engine = new BillingEngine(context, pKey);
    }


    @Override
    public void queryInventory(boolean querySkuDetails,
                               Action2<BillingResult, Func1<PurchaseInfo, String>> callback) {
        Agl.d("\u67e5\u8be2\u4e2a\u4eba\u8d2d\u4e70\u5e93\u5b58");
        // a running background task is cancelled before a new query starts
        if (engine.asyncInProgress) {
            engine.cancelPendingTask();
            Agl.e("\u5df2\u53d6\u6d88\u672a\u5b8c\u6210\u7684\u540e\u53f0\u4efb\u52a1");
        }
        engine.queryInventoryAsync(querySkuDetails, (result, store) -> {
            invokeCallback(callback, result, store);
        });
    }

    /**
     * Callers get a SKU-to-purchase lookup instead of the store itself; when the store is null,
     * the function passed is null too.
     */
    private static void invokeCallback(Action2<BillingResult, Func1<PurchaseInfo, String>> callback, BillingResult result, final ProductStore store) {
        callback.call(result, store != null ? store::getPurchase : null);
    }

    @Override
    public ArrayList<String> queryProductInfo(ArrayList<String> skus) {
        Agl.d("\u67e5\u8be2\u5546\u54c1\u4fe1\u606f");
        return engine.queryProductInfo(skus);
    }

    @Override
    public void consumePurchase(PurchaseInfo purchase, Action2<PurchaseInfo, BillingResult> callback) {
        Agl.d("\u6d88\u8017\u8ba2\u5355");
        // callback::call adapts the Action2 to the engine's consume callback type.
        engine.consumeAsync(purchase, callback::call);
    }


    @Override
    public boolean isReady() {
        return engine.isSetupDone();
    }


    @Override
    public void setUpdateListener(final BillingEngine.BillingConnectListener connectListener) {
        engine.setConnectListener(connectListener);
    }


    @Override
    public void purchase(final Activity activity, final String sku, int requestCode,
                         final BillingEngine.PurchaseFlowCallback purchaseFlowCallback, String exInfo) {
        Agl.d("\u5f00\u59cb\u8d2d\u4e70");
        // Same cancel-before-start as queryInventory, so starting a purchase drops an in-flight
        // query's task.
        if (engine.asyncInProgress) {
            engine.cancelPendingTask();
            Agl.d("\u5df2\u53d6\u6d88\u672a\u5b8c\u6210\u7684\u540e\u53f0\u4efb\u52a1");
        }
        engine.launchPurchaseFlow(activity, sku, requestCode, purchaseFlowCallback, exInfo);
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns whether the engine handled the result; GooglePayService ignores this value.
        return engine.handleActivityResult(requestCode, resultCode, intent);
    }


}
