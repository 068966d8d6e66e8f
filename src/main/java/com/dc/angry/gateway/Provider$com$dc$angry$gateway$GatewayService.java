/*
 * Registers GatewayService with the service framework under two types, IGatewayService and
 * IGatewayInnerService. The two entries differ only in serviceType. They share one
 * InstanceProvider getter and one list of dependency findings. Each finding pairs a dependency
 * type with a callback that writes the found service into a field of the given instance. The load
 * action reads the "plugin_gateway_tcp" config section as a JSONObject and passes it to
 * onServiceLoad, while start and unload forward to onServiceStart and onServiceUnload.
 */
package com.dc.angry.gateway;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$gateway$GatewayService implements IGenProvider {

    /**
     * Writes the package-private field directly. The cast throws ClassCastException if the object
     * is not a GatewayService.
     */
    private static void setPushInnerService(Object service, IPushInnerService mPushInnerService) {
        ((com.dc.angry.gateway.GatewayService) service).mPushInnerService = mPushInnerService;
    }

    /**
     * Binds the setter to one instance, so whatever push service is found is written into that
     * instance.
     */
    private static Action1<IPushInnerService> pushInnerServiceAction(final Object service) {
        return mPushInnerService -> setPushInnerService(service, mPushInnerService);
    }

    /**
     * Same binding as pushInnerServiceAction, but for the package service field.
     */
    private static Action1<IPackageInnerService> packageInnerServiceAction(final Object service) {
        return mPackageInnerService -> setPackageInnerService(service, mPackageInnerService);
    }

    private static void setPackageInnerService(Object service,
                                               IPackageInnerService mPackageInnerService) {
        ((com.dc.angry.gateway.GatewayService) service).mPackageInnerService = mPackageInnerService;
    }

    @Override
    public ServiceProviderMetadata[] init() {

        // Both entries take their object from this one provider's getSingleTon, and
        // GatewayService::new is only the factory it uses.
        InstanceProvider<com.dc.angry.gateway.GatewayService> 
            instanceProvider = new InstanceProvider<>(com.dc.angry.gateway.GatewayService::new);

        // Shared by both entries. The push and package services are looked up with an empty path
        // and an empty extra.
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IPushInnerService.class,
                "", service -> pushInnerServiceAction(service)));
        findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class,
                "", service -> packageInnerServiceAction(service)));

        return new ServiceProviderMetadata[] {
                new ServiceProviderMetadata() {
                    {
                        // Empty path and extra, the same values the second entry uses.
                        this.path = "";
                        this.serviceType = IGatewayService.class;
                        this.extra = "";
                        this.serviceGetter = instanceProvider::getSingleTon;
                        // The same InitialType.JUST is set on the second entry.
                        this.initialType = InitialType.JUST;
                        this.serviceFindings = findings;
                        // The config key here matches the module name in this package's
                        // BuildConfig.
                        this.onLoadAction = (service, config) -> loadService(service, config);
                        this.onStartAction = service -> startService(service);
                        this.onUnloadAction = service -> unloadService(service);
                    }

                    // Casts the instance and passes in the config section read under
                    // "plugin_gateway_tcp".
                    private static void loadService(Object instance, IConfigManager config) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceLoad(config
                                .read("plugin_gateway_tcp", JSONObject.class));
                    }

                    private static void startService(Object instance) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceStart();
                    }

                    private static void unloadService(Object instance) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceUnload();
                    }
                },
                new ServiceProviderMetadata() {
                    {
                        // Identical to the first entry except that serviceType is
                        // IGatewayInnerService.
                        this.path = "";
                        this.serviceType = IGatewayInnerService.class;
                        this.extra = "";
                        this.serviceGetter = instanceProvider::getSingleTon;
                        this.initialType = InitialType.JUST;
                        this.serviceFindings = findings;
                        this.onLoadAction = (service, config) -> loadService(service, config);
                        this.onStartAction = service -> startService(service);
                        this.onUnloadAction = service -> unloadService(service);
                    }

                    // Reads the same config section and calls the same onServiceLoad as the first
                    // entry's loader.
                    private static void loadService(Object instance, IConfigManager config) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceLoad(config
                                .read("plugin_gateway_tcp", JSONObject.class));
                    }

                    private static void startService(Object instance) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceStart();
                    }

                    private static void unloadService(Object instance) {
                        ((com.dc.angry.gateway.GatewayService) instance).onServiceUnload();
                    }
                }
        };
    }
}
