/*
 * Tells the service framework how to build and wire a DcMonitorService. One InstanceProvider wraps
 * its constructor, and a shared list of findings injects four dependencies into its fields. Two
 * provider entries expose the service under IMonitorService and IDcMonitor. Each entry's getter
 * draws from the same InstanceProvider through getSingleTon. Each entry also routes load, start
 * and unload to the service's own hooks, and load receives the "plugin_m_dc" config section.
 */
package com.dc.angry.dc;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$dc$DcMonitorService implements IGenProvider {

    public ServiceProviderMetadata[] init() {
        // Both entries below use this one provider, so both service types are served by whatever
        // its getSingleTon hands out.
        final InstanceProvider ip = new InstanceProvider<>(DcMonitorService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each finding pairs a looked-up type with a curried setter: given the service instance,
        // it returns a function that casts the found service and stores it in the matching field.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
                obj -> mAndroidService -> ((DcMonitorService) obj).mAndroidService = (IAndroidService) mAndroidService));
        findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "",
                obj -> mGatewayService -> ((DcMonitorService) obj).mGatewayService = (IGatewayService) mGatewayService));
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "",
                obj -> mInternalNetEvent -> ((DcMonitorService) obj).mInternalNetEvent = (IGatewayInnerService) mInternalNetEvent));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "",
                obj -> mIPackageService -> ((DcMonitorService) obj).mIPackageService = (IPackageService) mIPackageService));
        // The two entries differ only in serviceType and extra; they share the same findings list
        // object, not copies of it.
        return  new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = IMonitorService.class;
                    // Lookups of IMonitorService must use this extra value to reach this entry,
                    // while the IDcMonitor entry below uses an empty extra.
                    extra = "dianchu";
                    serviceGetter = ip::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // The config section is read at load time rather than at construction, and is
                    // passed straight into onServiceLoad as a JSONObject.
                    onLoadAction = (obj, factory) -> ((DcMonitorService) obj).onServiceLoad(factory.read("plugin_m_dc", JSONObject.class));
                    onStartAction = (obj) -> ((DcMonitorService) obj).onServiceStart();
                    onUnloadAction = (obj) -> ((DcMonitorService) obj).onServiceUnload();
                }
            },
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IDcMonitor.class;
                    extra = "";
                    serviceGetter = ip::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (obj, factory) -> ((DcMonitorService) obj).onServiceLoad(factory.read("plugin_m_dc", JSONObject.class));
                    onStartAction = (obj) -> ((DcMonitorService) obj).onServiceStart();
                    onUnloadAction = (obj) -> ((DcMonitorService) obj).onServiceUnload();
                }
            },
        };
    }

}
