/*
 * Drives ELvaChatServiceSdk through the service lifecycle. onServiceLoad reads the app id, key and
 * domain from a JSON config. onServiceStart registers an OnCreate callback that initializes the
 * SDK with the current Activity, and onServiceUnload removes that callback. The callback reads the
 * fields only when it runs, so load must have happened by then.
 */
package com.dc.angry.apihelper.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

@ServiceProvider(value = IThirdSdkService.class, extra = "aihelper")
public class AiHelperThirdSdkService implements IServiceLifecycle<JSONObject>, IThirdSdkService {

    private String mAppId;
    private String mAppKey;
    private String mDomain;

    // injected by the generated provider
    IAndroidService mAndroidService;

    /**
     * Holds the exact lambda registered at start, so that unregister receives the same object that
     * was registered.
     */
    private Action1<Object[]> onCreate;

    @Override
    public void onServiceLoad(JSONObject config) {
        mAppId = config.getString("app_id");
        mAppKey = config.getString("app_key");
        mDomain = config.getString("domain");
    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, onCreate = args -> {
            // The arguments go in the order key, domain, id, which differs from the order
            // onServiceLoad reads them.
            ELvaChatServiceSdk.init(mAndroidService.getActivity(), mAppKey, mDomain, mAppId);
        });
    }

    /**
     * Undoes the OnCreate registration made at start.
     */
    @Override
    public void onServiceUnload() {
        mAndroidService.getLifeCycle().unregister(IAndroidLifeCycle.Type.OnCreate, onCreate);
    }
}
