/*
 * Declares, for the api module, seven service interfaces with string keys and contributes no
 * provider objects. A static block registers 26 name-to-interface pairs with ExternalApiMapper.
 * The JVM runs that block once, when the class is initialized, so the pairs are in place before
 * any instance exists, and no caller has to invoke it. The two IGenManager methods share no state.
 * Each call builds its result from scratch, so callers can read them in either order and as often
 * as they like.
 */
package com.dc.angry.gen;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdGDPRService;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDevicePushService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IGatewayHttpService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IObbService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.external.IVerificateService;
import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.ICrashService;
import com.dc.angry.api.service.internal.IPluginService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$api implements IGenManager {

    // Allocates a new HashMap on every call, so a caller that changes the returned map does not
    // affect later calls. Keys are interface Class objects and values are plain strings.
    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        defines.put(ILoginHelper.class, "helper/login");
        // The value is kept exactly as written. What "_" means is decided by whoever reads the
        // map, not here.
        defines.put(IPluginService.class, "_");
        // ICryptoHandler and ICompressHandler both map to "net". Values may repeat, but a key put
        // twice would keep only the last string.
        defines.put(ICryptoHandler.class, "net");
        defines.put(IPayHelper.class, "helper/pay");
        // IDevicePushService is also registered by name in the static block as
        // "DevicePushService". The two registrations are independent, so renaming or removing the
        // interface means editing both.
        defines.put(IDevicePushService.class, "push/device");
        defines.put(IInvokerInterceptHelper.class, "helper/invoker");
        defines.put(ICompressHandler.class, "net");
        return defines;
    }

    // Returns a new zero-length array, so a caller that loops over the providers does nothing for
    // this module.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{};
    }

    static {
        // Each name here is unique within this block, and the list follows no sorted order.
        ExternalApiMapper.map("UtilityService", IUtilityService.class);
        ExternalApiMapper.map("AdGDPRService", IAdGDPRService.class);
        ExternalApiMapper.map("FAQService", IFAQService.class);
        ExternalApiMapper.map("GatewayService", IGatewayService.class);
        ExternalApiMapper.map("EventService", IEventService.class);
        ExternalApiMapper.map("DeviceService", IDeviceService.class);
        ExternalApiMapper.map("PayService", IPayService.class);
        // ICrashService is imported from the internal service package, yet it is registered by
        // name alongside the external interfaces.
        ExternalApiMapper.map("CrashService", ICrashService.class);
        ExternalApiMapper.map("GatewayHttpService", IGatewayHttpService.class);
        ExternalApiMapper.map("ShareService", IShareService.class);
        ExternalApiMapper.map("VerificateService", IVerificateService.class);
        ExternalApiMapper.map("PushService", IPushService.class);
        ExternalApiMapper.map("NotifyService", INotifyService.class);
        ExternalApiMapper.map("LocalPushService", ILocalPushService.class);
        ExternalApiMapper.map("AdManagerService", IAdManagerService.class);
        ExternalApiMapper.map("AccountService", IAccountService.class);
        ExternalApiMapper.map("SocialLoginService", ISocialLoginService.class);
        ExternalApiMapper.map("ObbService", IObbService.class);
        ExternalApiMapper.map("AuthenticateService", IAuthenticateService.class);
        ExternalApiMapper.map("DcMonitor", IDcMonitor.class);
        ExternalApiMapper.map("StaffService", IStaffService.class);
        ExternalApiMapper.map("EngineLogService", IEngineLogService.class);
        ExternalApiMapper.map("DevicePushService", IDevicePushService.class);
        ExternalApiMapper.map("NetService", INetService.class);
        ExternalApiMapper.map("LoginService", ILoginService.class);
        ExternalApiMapper.map("PackageService", IPackageService.class);

    }
}
