/*
 * Registers LoginHelperImpl as the ILoginHelper service under the path "helper/login". init builds
 * one metadata entry whose getter supplies the instance from an InstanceProvider. Six findings
 * inject the user, device, gateway, account, package-inner and push services into fields of that
 * instance. The lifecycle actions cast the instance back to LoginHelperImpl and forward to its
 * lifecycle methods. Each dependency has a bind and set pair: bind captures the target instance
 * and returns an Action1, and set casts and assigns the field once the framework supplies the
 * found service.
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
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

public class Provider$com$dc$angry$inner$service$helper$LoginHelper implements IGenProvider {
  public Provider$com$dc$angry$inner$service$helper$LoginHelper() {
  }

  @Override
  public ServiceProviderMetadata[] init() {

    final InstanceProvider<LoginHelperImpl> instanceProvider = new InstanceProvider<>(LoginHelperImpl::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Each finding writes a different field, so their order in this list does not change which
    // service ends up in which field.
    findings.add(ServiceFindingMetadata.create("", IUserService.class, "", instance -> bindUserService(instance)));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", instance -> bindDeviceService(instance)));
    findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", instance -> bindGatewayService(instance)));
    findings.add(ServiceFindingMetadata.create("", IAccountService.class, "", instance -> bindAccountService(instance)));
    findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", instance -> bindPackageInnerService(instance)));
    findings.add(ServiceFindingMetadata.create("", IPushService.class, "", instance -> bindPushService(instance)));
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
      {
        // MigrateDataHelper's provider looks up ILoginHelper with this same "helper/login" path,
        // so both strings must stay equal.
        path = "helper/login";
        serviceType = ILoginHelper.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        serviceFindings = findings;
        onLoadAction = (instance, config) -> onLoad(instance, config);
        onStartAction = instance -> onStart(instance);
        onUnloadAction = instance -> onUnload(instance);
      }

      private void onLoad(Object _instance, IConfigManager configManager) {
        final LoginHelperImpl instance = (LoginHelperImpl) _instance;
        // Unlike the other helpers here, this one reads its config under the "account_system" key
        // and parses it as a fastjson JSONObject before passing it to onServiceLoad.
        instance.onServiceLoad(configManager.read("account_system", JSONObject.class));
      }

      private void onStart(Object _instance) {
        final LoginHelperImpl instance = (LoginHelperImpl) _instance;
        instance.onServiceStart();
      }

      private void onUnload(Object _instance) {
        final LoginHelperImpl instance = (LoginHelperImpl) _instance;
        instance.onServiceUnload();
      }
    }};
  }

  /**
   * Reached only through the Action1 from bindUserService. The cast assumes the instance came from
   * this provider's InstanceProvider; anything else throws ClassCastException.
   */
  private static void setUserService(Object _instance, IUserService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.mUserService = service;
  }

  private static Action1 bindUserService(Object instance) {
    return (service) -> setUserService(instance, (IUserService) service);
  }

  private static void setDeviceService(Object _instance, IDeviceService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.mDeviceService = service;
  }

  private static Action1 bindDeviceService(Object instance) {
    return (service) -> setDeviceService(instance, (IDeviceService) service);
  }

  /**
   * gatewayService, accountService, packageInnerService and pushService lack the "m" prefix that
   * mUserService and mDeviceService carry. Each setter must use the exact field name declared on
   * LoginHelperImpl.
   */
  private static void setGatewayService(Object _instance, IGatewayService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.gatewayService = service;
  }

  private static Action1 bindGatewayService(Object instance) {
    return (service) -> setGatewayService(instance, (IGatewayService) service);
  }

  private static void setAccountService(Object _instance, IAccountService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.accountService = service;
  }

  private static Action1 bindAccountService(Object instance) {
    return (service) -> setAccountService(instance, (IAccountService) service);
  }

  private static void setPackageInnerService(Object _instance, IPackageInnerService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.packageInnerService = service;
  }

  private static Action1 bindPackageInnerService(Object instance) {
    return (service) -> setPackageInnerService(instance, (IPackageInnerService) service);
  }

  private static void setPushService(Object _instance, IPushService service) {
    final LoginHelperImpl instance = (LoginHelperImpl) _instance;
    instance.pushService = service;
  }

  private static Action1 bindPushService(Object instance) {
    // The service is cast only when the Action1 runs, not when the binder is created, so a
    // mismatched service type shows up at binding time.
    return (service) -> setPushService(instance, (IPushService) service);
  }
}
