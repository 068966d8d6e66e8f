/*
 * Registers PayHelperImpl as the IPayHelper service under the path "helper/pay". Its five findings
 * inject the inner gateway, device, error-message, account and user services into fields of the
 * instance. Each goes through a bind method that captures the instance and returns an Action1, and
 * a set method that casts and assigns once the framework supplies the service. The lifecycle
 * actions cast the instance back to PayHelperImpl and forward to onServiceLoad, onServiceStart and
 * onServiceUnload.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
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

public class Provider$com$dc$angry$inner$service$helper$PayHelper implements IGenProvider {
  public Provider$com$dc$angry$inner$service$helper$PayHelper() {
  }

  @Override
  public ServiceProviderMetadata[] init() {

    final InstanceProvider<PayHelperImpl> instanceProvider = new InstanceProvider<>(PayHelperImpl::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Binds IGatewayInnerService, not the external IGatewayService that the login helper receives.
    findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", instance -> bindGatewayInnerService(instance)));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", instance -> bindDeviceService(instance)));
    // The binder and setter are named after the field mErrMsgHelper rather than the
    // IErrorMsgHelper interface name used by the migrator's provider.
    findings.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", instance -> bindErrMsgHelper(instance)));
    findings.add(ServiceFindingMetadata.create("", IAccountService.class, "", instance -> bindAccountService(instance)));
    findings.add(ServiceFindingMetadata.create("", IUserService.class, "", instance -> bindUserService(instance)));
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
      {
        // A lookup for IPayHelper that names a path would need this exact string, as the
        // migrator's provider does with "helper/login".
        path = "helper/pay";
        serviceType = IPayHelper.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        serviceFindings = findings;
        onLoadAction = (instance, config) -> onLoad(instance, config);
        onStartAction = instance -> onStart(instance);
        onUnloadAction = instance -> onUnload(instance);
      }

      private void onLoad(Object _instance, IConfigManager configManager) {
        final PayHelperImpl instance = (PayHelperImpl) _instance;
        // Unlike the login helper, which parses "account_system" into a JSONObject, this passes a
        // plain Object read to onServiceLoad.
        instance.onServiceLoad(configManager.read("", Object.class));
      }

      private void onStart(Object _instance) {
        final PayHelperImpl instance = (PayHelperImpl) _instance;
        instance.onServiceStart();
      }

      private void onUnload(Object _instance) {
        final PayHelperImpl instance = (PayHelperImpl) _instance;
        instance.onServiceUnload();
      }
    }};
  }

  /**
   * Each setter assumes the instance came from this provider's InstanceProvider; any other object
   * throws ClassCastException at the cast.
   */
  private static void setGatewayInnerService(Object _instance, IGatewayInnerService service) {
    final PayHelperImpl instance = (PayHelperImpl) _instance;
    instance.gatewayInnerService = service;
  }

  private static Action1 bindGatewayInnerService(Object instance) {
    return (service) -> setGatewayInnerService(instance, (IGatewayInnerService) service);
  }

  private static void setDeviceService(Object _instance, IDeviceService service) {
    final PayHelperImpl instance = (PayHelperImpl) _instance;
    instance.mDeviceService = service;
  }

  private static Action1 bindDeviceService(Object instance) {
    return (service) -> setDeviceService(instance, (IDeviceService) service);
  }

  private static void setErrMsgHelper(Object _instance, IErrorMsgHelper service) {
    final PayHelperImpl instance = (PayHelperImpl) _instance;
    instance.mErrMsgHelper = service;
  }

  private static Action1 bindErrMsgHelper(Object instance) {
    return (service) -> setErrMsgHelper(instance, (IErrorMsgHelper) service);
  }

  private static void setAccountService(Object _instance, IAccountService service) {
    final PayHelperImpl instance = (PayHelperImpl) _instance;
    instance.accountService = service;
  }

  private static Action1 bindAccountService(Object instance) {
    return (service) -> setAccountService(instance, (IAccountService) service);
  }

  /**
   * LoginHelperImpl has a field of the same name, but each provider binds only into its own
   * instance.
   */
  private static void setUserService(Object _instance, IUserService service) {
    final PayHelperImpl instance = (PayHelperImpl) _instance;
    instance.mUserService = service;
  }

  private static Action1 bindUserService(Object instance) {
    return (service) -> setUserService(instance, (IUserService) service);
  }
}
