/*
 * Registers DeviceLoginService with the service framework as the ILoginService whose extra is
 * "device", built through an InstanceProvider. Three findings fill its fields with the device,
 * login-helper and notify services. The helper is found under the path "helper/login", while the
 * other two use an empty path. The load, start and unload actions are empty, because
 * DeviceLoginService defines no lifecycle hooks.
 */
package com.dc.angry.device;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$device$DeviceLoginService implements IGenProvider {

    public ServiceProviderMetadata[] init() {
        final InstanceProvider ip = new InstanceProvider<>(DeviceLoginService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "",
                obj -> mDeviceService -> ((DeviceLoginService) obj).mDeviceService = (IDeviceService) mDeviceService));
        // This is the only finding with a non-empty path, so the helper is matched by path as well
        // as by type.
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "",
                obj -> mLoginHelper -> ((DeviceLoginService) obj).mLoginHelper = (ILoginHelper) mLoginHelper));
        findings.add(ServiceFindingMetadata.create("", INotifyService.class, "",
                obj -> mNotifyService -> ((DeviceLoginService) obj).mNotifyService = (INotifyService) mNotifyService));
        return  new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = ILoginService.class;
                    // The same string that login writes onto each user as its service provider.
                    extra = "device";
                    serviceGetter = ip::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (obj, factory) -> {};
                    onStartAction = (obj) -> {};
                    onUnloadAction = (obj) -> {};
                }
            },
        };
    }

}
