package com.dc.angry.google_pay;

import android.content.Context;
import android.content.Intent;

/**
 * initialize must be called before any GooglePayApi method. GooglePayEngineImpl has no engine
 * until then.
 */
public interface GoogleBillingClient extends GooglePayApi {


    /**
     * 初始化方法
     *
     * @param context application
     * @param pKey    应用公匙
     */
    void initialize(Context context, String pKey);


    /**
     * handle the  activity result from google play
     *
     * @param requestCode from {@link android.app.Activity#onActivityResult(int, int, Intent)}
     * @param resultCode  from {@link android.app.Activity#onActivityResult(int, int, Intent)}
     * @param intent      from {@link android.app.Activity#onActivityResult(int, int, Intent)}
     * @return result is processed by google play service.
     */

    boolean onActivityResult(int requestCode, int resultCode, Intent intent);


}
