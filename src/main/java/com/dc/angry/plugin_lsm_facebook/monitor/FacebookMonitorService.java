/*
 * Sends purchase and custom analytics events to the Facebook SDK as the facebook IMonitorService.
 * onServiceStart only registers an OnCreate callback, and the logger is created there from the
 * current activity, so logPurchase and logEvent rely on that callback having run first.
 */
package com.dc.angry.plugin_lsm_facebook.monitor;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook 监控工具
 */
@ServiceProvider(value = IMonitorService.class, extra = "facebook")
public class FacebookMonitorService implements IFacebookMonitor, IServiceLifecycle<Object> {
    IAndroidService mAndroidService;


    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate,
                args ->
                        mLogger = AppEventsLogger.newLogger(mAndroidService.getActivity()));
    }

    @Override
    public void onServiceLoad(Object o) {
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public void logPurchase(float amount, String currency) {
        // Going through String.valueOf keeps the float's short decimal form, so 0.99f becomes 0.99
        // rather than its exact binary value; currency must be an ISO 4217 code or
        // Currency.getInstance throws.
        mLogger.logPurchase(new BigDecimal(String.valueOf(amount)), Currency.getInstance(currency));
    }

    private AppEventsLogger mLogger;

    @Override
    public void logEvent(String event, JSONObject params) {
        mLogger.logEvent(event, UtilKt.convertJsonToBundle(params));
    }
}
