/*
 * Declares the billing steps the payment flow uses: setup, inventory query, SKU detail lookup,
 * purchase launch and consumption. The async steps report through callbacks, while querySkuDetails
 * returns its list directly. Call setup, and check isSetupDone, before the other steps.
 */
package com.dc.angry.google_pay;

import android.app.Activity;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.google_pay.util.IabHelper;
import com.dc.angry.google_pay.util.IabResult;
import com.dc.angry.google_pay.util.Purchase;

import java.util.ArrayList;

/**
 * queryAsync gives the caller a function that looks up a Purchase by a string, not the inventory
 * itself.
 */
public interface IGooglePlay {
    /**
     * 查询库存
     *
     * @param isBackground 是否后台运行
     */
    void queryAsync(boolean isBackground, Action2<IabResult, Func1<Purchase, String>> callback);

    /**
     * 查询商品详情
     */
    ArrayList<String> querySkuDetails(ArrayList<String> skuList);

    /**
     * 消耗订单
     */
    void consumeAsync(Purchase purchase, Action2<Purchase, IabResult> onOrderConsumedListener);

    /**
     * 初始化是否完成
     */
    boolean isSetupDone();

    /**
     * 初始化
     */
    void setup(IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener);

    /**
     * 开始购买流程
     */
    void startPay(Activity activity, String itemId, int requestCode, IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener, String orderJson);

}
