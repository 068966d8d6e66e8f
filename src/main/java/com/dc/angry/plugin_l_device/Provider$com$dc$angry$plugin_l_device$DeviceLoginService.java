/*
 * Registers DeviceLoginService as the ILoginService variant selected by the extra key "device",
 * served as one shared instance. init supplies four findings that inject the device, login-helper,
 * notify and user services into the service's package-private fields. Its lifecycle actions do
 * nothing, because DeviceLoginService has no load, start or unload hooks.
 */
package com.dc.angry.plugin_l_device;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_l_device$DeviceLoginService implements IGenProvider
{

    public Provider$com$dc$angry$plugin_l_device$DeviceLoginService()
    {
    }

    @Override
    public ServiceProviderMetadata[] init()
    {
        // serviceGetter below uses this provider, so all lookups of the device login service share
        // one instance.
        final InstanceProvider instanceProvider = new InstanceProvider<DeviceLoginService>(DeviceLoginService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<ServiceFindingMetadata>() { {
            add(ServiceFindingMetadata.create("", IDeviceService.class,"", Provider$com$dc$angry$plugin_l_device$DeviceLoginService::deviceServiceSetter));
            // ILoginHelper is the only dependency looked up under a path, "helper/login"; the
            // others use the empty path.
            add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class,"", Provider$com$dc$angry$plugin_l_device$DeviceLoginService::loginHelperSetter));
            add(ServiceFindingMetadata.create("", INotifyService.class,"", Provider$com$dc$angry$plugin_l_device$DeviceLoginService::notifyServiceSetter));
            add(ServiceFindingMetadata.create("", IUserService.class,"", Provider$com$dc$angry$plugin_l_device$DeviceLoginService::userServiceSetter));
        } };
        ServiceProviderMetadata[] metas = new ServiceProviderMetadata[1];
        metas[0] = new ServiceProviderMetadata() {
        {
            path = "";
            serviceType = ILoginService.class;
            // This extra matches the extra on DeviceLoginService's annotation, so lookups for the
            // "device" login resolve to this entry.
            extra = "device";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            // All three lifecycle actions are empty, so no configuration is read for this service.
            onLoadAction = this::onLoad;
            onStartAction = this::onStart;
            onUnloadAction = this::onUnload;
        }

        private void onLoad(Object service, IConfigManager configManager){
        }

        private void onStart(Object service){
        }

        private void onUnload(Object service){
        }

        };
        return metas;
    }

    /**
     * Each setter casts the untyped instance, so a finding applied to anything other than a
     * DeviceLoginService throws ClassCastException.
     */
    private static void setDeviceService(Object instance, IDeviceService mDeviceService)
    {
        ((DeviceLoginService)instance).mDeviceService = mDeviceService;
    }

    /**
     * The returned Action1 is raw-typed; it captures the instance and waits for the framework to
     * pass in the found IDeviceService.
     */
    private static Action1 deviceServiceSetter(final Object instance)
    {
        return new Action1<IDeviceService>(){
            @Override
            public void call(IDeviceService service)
            {
                setDeviceService(instance, service);
            }
        };
    }

    /**
     * Assigns the helper that login uses for both the user-center call and error handling.
     */
    private static void setLoginHelper(Object instance, ILoginHelper mLoginHelper)
    {
        ((DeviceLoginService)instance).mLoginHelper = mLoginHelper;
    }

    private static Action1 loginHelperSetter(final Object instance)
    {
        return new Action1<ILoginHelper>(){
            @Override
            public void call(ILoginHelper helper)
            {
                setLoginHelper(instance, helper);
            }
        };
    }

    /**
     * Assigns the service that receives device_login_start and device_login_end.
     */
    private static void setNotifyService(Object instance, INotifyService mNotifyService)
    {
        ((DeviceLoginService)instance).mNotifyService = mNotifyService;
    }

    private static Action1 notifyServiceSetter(final Object instance)
    {
        return new Action1<INotifyService>(){
            @Override
            public void call(INotifyService service)
            {
                setNotifyService(instance, service);
            }
        };
    }

    private static void setUserService(Object instance, IUserService mUserService)
    {
        ((DeviceLoginService)instance).mUserService = mUserService;
    }

    /**
     * Follows the same pattern as the other factories: a closure over the instance that forwards
     * the found IUserService to its setter.
     */
    private static Action1 userServiceSetter(final Object instance)
    {
        return new Action1<IUserService>(){
            @Override
            public void call(IUserService service)
            {
                setUserService(instance, service);
            }
        };
    }
}
