/*
 * Registers GoogleAdMobService with the service framework as the IAdManagerService selected by
 * extra "google", served through instanceProvider::getSingleTon. It declares two dependencies,
 * IAndroidService and IAdGDPRService; when these are found they are written straight into the
 * service's fields through binder closures. The load, start and unload hooks cast the instance
 * back to GoogleAdMobService and call its lifecycle methods. On load, the config section
 * "plugin_ad_admob" is read as AdMobConfig and passed in.
 */
package com.dc.angry.ad_admob;

import com.dc.angry.api.service.external.IAdGDPRService;
import com.dc.angry.api.service.external.IAdManagerService;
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

public class Provider$com$dc$angry$ad_admob$GoogleAdMobService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider<GoogleAdMobService> instanceProvider = new InstanceProvider<>(GoogleAdMobService::new);
        // findings
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each finding is given a function that takes the service object and returns an Action1;
        // when the dependency is found, that Action1 stores it into that object.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", o -> bindAndroidService(o)));
        findings.add(ServiceFindingMetadata.create("", IAdGDPRService.class, "", o -> bindAdGDPRService(o)));
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IAdManagerService.class;
                extra = "google";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (o, manager) -> invokeServiceLoad(o, manager);
                onStartAction = o -> invokeServiceStart(o);
                onUnloadAction = o -> invokeServiceUnload(o);
            }

            // The object must be a GoogleAdMobService, otherwise the cast throws
            // ClassCastException.
            private static void invokeServiceLoad(Object service, IConfigManager configManager) {
                ((GoogleAdMobService) service).onServiceLoad(configManager.read("plugin_ad_admob", GoogleAdMobService.AdMobConfig.class));
            }

            private static void invokeServiceStart(Object service) {
                ((GoogleAdMobService) service).onServiceStart();
            }

            private static void invokeServiceUnload(Object service) {
                ((GoogleAdMobService) service).onServiceUnload();
            }
        }};
    }

    /**
     * This writes the package-visible field directly, so this class must stay in the same package
     * as the service.
     */
    private static void setAndroidService(Object o, IAndroidService service) {
        ((GoogleAdMobService) o).androidService = service;
    }

    private static Action1<? extends IAndroidService> bindAndroidService(Object o) {
        return service -> setAndroidService(o, service);
    }

    private static void setAdGDPRService(Object o, IAdGDPRService adGDPRService) {
        ((GoogleAdMobService) o).adGDPRService = adGDPRService;
    }

    private static Action1<? extends IAdGDPRService> bindAdGDPRService(Object o) {
        return adGDPRService -> setAdGDPRService(o, adGDPRService);
    }

}
