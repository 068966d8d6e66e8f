/*
 * Registers ObbService with the service framework as the single IObbService instance and wires in
 * its dependencies. init returns one metadata entry with three parts: a getter that hands out one
 * shared ObbService, two findings that inject IAndroidService and IDeviceService into ObbService's
 * package-private fields, and load, start and unload actions that forward to ObbService's
 * lifecycle methods.
 */
package com.dc.angry.obb;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IObbService;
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

public class Provider$com$dc$angry$obb$ObbService implements IGenProvider
{

    public Provider$com$dc$angry$obb$ObbService()
    {
    }

    @Override
    public ServiceProviderMetadata[] init()
    {
        // serviceGetter uses this provider, so every lookup of IObbService goes through the same
        // getSingleTon call.
        final InstanceProvider instanceProvider = new InstanceProvider<ObbService>(
                ObbService::new);
        // Each finding pairs a dependency type with a factory. Given the ObbService instance, the
        // factory returns an Action1 that stores the found service in the matching field.
        final List<ServiceFindingMetadata> findings = new ArrayList<ServiceFindingMetadata>() { {
            add(ServiceFindingMetadata.create("",
                                              IAndroidService.class,
                                              "",
                                              Provider$com$dc$angry$obb$ObbService::androidServiceSetter));
            add(ServiceFindingMetadata.create("",
                                              IDeviceService.class,
                                              "",
                                              Provider$com$dc$angry$obb$ObbService::deviceServiceSetter));
        } };
        ServiceProviderMetadata[] metas = new ServiceProviderMetadata[1];
        metas[0] = new ServiceProviderMetadata() {
        {
            path = "";
            serviceType = IObbService.class;
            extra = "";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = this::loadService;
            onStartAction = this::startService;
            onUnloadAction = this::unloadService;
        }

        // The config section read here is named like the module in this package's BuildConfig.
        // onServiceLoad handles a null result by leaving the key unchanged.
        private void loadService(Object service, IConfigManager configManager){
            ((ObbService) service).onServiceLoad(configManager
                    .read("plugin_extra_obb", JSONObject.class));
        }

        private void startService(Object service){
            ((ObbService) service).onServiceStart();
        }

        private void unloadService(Object service){
            ((ObbService) service).onServiceUnload();
        }

        };
        return metas;
    }

    /**
     * Direct field assignment works because ObbService is in the same package and the field is not
     * private; making it private would break injection.
     */
    private static void setAndroidService(Object instance,
                                          IAndroidService mAndroidService)
    {
        ((ObbService) instance).mAndroidService = mAndroidService;
    }

    /**
     * Returns a raw Action1 that captures the target instance, so the framework can later call it
     * with only the found service.
     */
    private static Action1 androidServiceSetter(final Object instance)
    {
        return new Action1<IAndroidService>() {
            @Override
            public void call(IAndroidService service)
            {
                setAndroidService(instance,
                                  service);
            }
        };
    }

    private static void setDeviceService(Object instance,
                                         IDeviceService mDeviceService)
    {
        ((ObbService) instance).mDeviceService = mDeviceService;
    }

    private static Action1 deviceServiceSetter(final Object instance)
    {
        return new Action1<IDeviceService>() {
            @Override
            public void call(IDeviceService service)
            {
                setDeviceService(instance,
                                 service);
            }
        };
    }
}
