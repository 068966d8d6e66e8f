/*
 * Adapts IabHelper to IGoogle by passing each call through, logging most steps. init must run
 * first, because every other method uses the helper it creates. Before an inventory query or a
 * purchase launch, any async operation still flagged as running is ended so the new one can start.
 * The inventory result reaches the caller as a lookup function.
 */
package com.dc.angry.google_pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.google_pay.IGoogle;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;

public class Google implements IGoogle {
    private IabHelper iabHelper;

    @Override
    public void init(Context context, String base64EncodedPublicKey) {
        iabHelper = new IabHelper(context, base64EncodedPublicKey);
    }

    @Override
    public void queryAsync(boolean isBackground, Action2<IabResult, Func1<Purchase, String>> callback) {
        Agl.d("查询个人购买库存");
        // Ends the pending operation and logs it at error level before the query starts.
        if (iabHelper.mAsyncInProgress) {
            iabHelper.flagEndAsync();
            Agl.e("已取消未完成的后台任务");
        }
        iabHelper.queryInventoryAsync(isBackground, (result, inventory) -> {
            // The lookup is null when no inventory arrived, so callbacks must check it before use.
            callback.call(result, inventory != null ? inventory::getPurchase : null);
        });
    }

    @Override
    public ArrayList<String> querySkuDetails(ArrayList<String> skuList) {
        Agl.d("查询商品信息");
        return iabHelper.queryAllSkuDetails(skuList);
    }

    @Override
    public void consumeAsync(Purchase purchase, Action2<Purchase, IabResult> onOrderConsumedListener) {
        Agl.d("消耗订单");
        // The method reference adapts Action2 to the helper's consume listener and keeps the
        // argument order.
        iabHelper.consumeAsync(purchase, onOrderConsumedListener::call);
    }

    @Override
    public boolean isSetupDone() {
        return iabHelper.returnSetupDone();
    }

    @Override
    public void setup(IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener) {
        iabHelper.startSetup(onIabSetupFinishedListener);
    }

    @Override
    public void startPay(Activity activity, String itemId, int requestCode, IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener, String orderJson) {
        Agl.d("开始购买");
        if (iabHelper.mAsyncInProgress) {
            iabHelper.flagEndAsync();
            // Same as in queryAsync, but logged at debug level.
            Agl.d("已取消未完成的后台任务");
        }
        iabHelper.launchPurchaseFlow(activity, itemId, requestCode, onIabPurchaseFinishedListener, orderJson);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
