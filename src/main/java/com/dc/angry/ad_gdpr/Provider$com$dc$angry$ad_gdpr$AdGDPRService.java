/*
 * Registers AdGDPRService as the IAdGDPRService, with an empty extra, served through
 * instanceProvider::getSingleTon. Its one dependency, IAndroidService, is written into the
 * package-visible mAndroidService field by a binder closure. The load hook reads the
 * "plugin_ad_gdpr" section as a raw JSONObject and passes it to onServiceLoad, which then picks
 * out gdpr_config. The start and unload hooks cast the instance back and forward the call.
 */
package com.dc.angry.ad_gdpr;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IAdGDPRService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$ad_gdpr$AdGDPRService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider<AdGDPRService> instanceProvider = new InstanceProvider<>(AdGDPRService::new);
        // findings
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // When IAndroidService is found, the Action1 returned by bindAndroidService receives it
        // and stores it into the given AdGDPRService.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", o -> bindAndroidService(o)));
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IAdGDPRService.class;
                // The empty extra differs from the AdMob provider's "google".
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (o, manager) -> invokeServiceLoad(o, manager);
                onStartAction = o -> invokeServiceStart(o);
                onUnloadAction = o -> invokeServiceUnload(o);
            }

            // The service object must be an AdGDPRService, or the cast throws ClassCastException.
            private static void invokeServiceLoad(Object service, IConfigManager configManager) {
                ((AdGDPRService) service).onServiceLoad(configManager.read("plugin_ad_gdpr", JSONObject.class));
            }

            private static void invokeServiceStart(Object service) {
                ((AdGDPRService) service).onServiceStart();
            }

            private static void invokeServiceUnload(Object service) {
                ((AdGDPRService) service).onServiceUnload();
            }
        }};
    }

    /**
     * This writes the field directly, so the provider must share the service's package.
     */
    private static void setAndroidService(Object o, IAndroidService service) {
        ((AdGDPRService) o).mAndroidService = service;
    }

    private static Action1<? extends IAndroidService> bindAndroidService(Object o) {
        return service -> setAndroidService(o, service);
    }

}
