/*
 * Wraps the GDPRManager singleton as the IAdGDPRService. At load it reads the privacy URL and
 * publisher id from the config. On the Android OnCreate event it initialises GDPRManager with the
 * current activity. It reports consent status as the ordinal of DCConsentGDPRStatus.
 */
package com.dc.angry.ad_gdpr;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAdGDPRService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.libs_ad_gdpr.DCConsentGDPRStatus;
import com.dc.libs_ad_gdpr.GDPRManager;

/**
 * 广告GDPR
 */
@ServiceProvider(IAdGDPRService.class)
public class AdGDPRService implements IServiceLifecycle<JSONObject>, IAdGDPRService {


    private String mPrivacyUrl;
    private String mPublisherId;
    /**
     * Injected by the provider before start; onServiceStart dereferences it.
     */
    IAndroidService mAndroidService;

    @Override
    public void onServiceLoad(JSONObject config) {
        // The config must contain a "gdpr_config" object; if it is missing, fastjson returns null
        // and the next line throws.
        config = config.getJSONObject("gdpr_config");

        mPrivacyUrl = config.getString("privacy_url");
        mPublisherId = config.getString("publisher_id");
    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate,
                (params) -> {
                    GDPRManager.getInstance().init(mAndroidService.getActivity());
                });
    }

    @Override
    public void showUserInterface(final Action1<Integer> action) {
        // Because the status is passed on as its ordinal, the integers callers see depend on the
        // declaration order of DCConsentGDPRStatus.
        GDPRManager.getInstance().showUserInterface(mPrivacyUrl, mPublisherId,
                (DCConsentGDPRStatus dcConsentGDPRStatus) -> action.call(dcConsentGDPRStatus.ordinal()));
    }

    @Override
    public int getGDPRStatus() {
        return GDPRManager.getInstance().getGDPRStatus().ordinal();
    }

    @Override
    public void onServiceUnload() {

    }

}
