/*
 * Starts AppsFlyer tracking with the dev key from its config once the application is created.
 * Loading keeps the config's "dev_key". Starting registers an OnApplicationCreate listener that
 * passes the application and that key to AppsFlyerLib. So load must come before the event, and the
 * Android service must be injected before start.
 */
package com.dc.angry.plugin_m_appsflyer.core;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(value = IThirdSdkService.class, extra = "appsflyer")
public class AppsFlyerThirdSdkService implements IServiceLifecycle<JSONObject>, IThirdSdkService {
    private String mDevKey;
    IAndroidService mAndroidService;

    @Override
    public void onServiceLoad(JSONObject config) {
        mDevKey = config.getString("dev_key");
    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnApplicationCreate, objects ->
                AppsFlyerLib.getInstance().startTracking(mAndroidService.getApplication(), mDevKey));
    }

    @Override
    public void onServiceUnload() {

    }
}
