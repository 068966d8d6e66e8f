/*
 * Registers GooglePayService with the service framework as the "google" implementation of
 * IPayService. It supplies the instance through an InstanceProvider and lists three dependencies
 * to inject. It also wires the load, start and unload hooks to the service's lifecycle methods.
 * Each dependency arrives through a bind method that returns an Action1 writing the found service
 * into the matching package-private field. At load, the service receives the config section read
 * under "plugin_p_google", the same string as the module value in BuildConfig.
 */
package com.dc.angry.google_pay;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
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

public class Provider$com$dc$angry$google_pay$GooglePayService implements IGenProvider {

  /**
   * The instance is untyped here; the cast relies on the framework passing the object produced by
   * this provider's serviceGetter.
   */
  private static void setAndroidService
      (Object instance, com.dc.angry.api.service.internal.IAndroidService service) {
    ((com.dc.angry.google_pay.GooglePayService) (instance)).mAndroidService = service;
  }

  /**
   * Returning an action that captures the instance lets the framework supply the dependency later,
   * once it has been found.
   */
  private static Action1 bindAndroidService(Object instance) {
    return (Action1<com.dc.angry.api.service.internal.IAndroidService>) (service) -> setAndroidService(instance, service);
  }

  private static void setGatewayInnerService
      (Object instance, com.dc.angry.api.service.internal.IGatewayInnerService service) {
    ((com.dc.angry.google_pay.GooglePayService) (instance)).mInternalNetEvent = service;
  }

  private static Action1 bindGatewayInnerService(Object instance) {
    return (Action1<com.dc.angry.api.service.internal.IGatewayInnerService>) (service) -> setGatewayInnerService(instance, service);
  }

  private static void setUserService
      (Object instance, com.dc.angry.api.service.internal.IUserService service) {
    ((com.dc.angry.google_pay.GooglePayService) (instance)).mUserService = service;
  }

  private static Action1 bindUserService(Object instance) {
    return (Action1<com.dc.angry.api.service.internal.IUserService>) (service) -> setUserService(instance, service);
  }

  @Override
  public ServiceProviderMetadata[] init() {
    // serviceGetter below goes through this one provider, so every lookup shares the same
    // InstanceProvider.
    InstanceProvider instanceProvider = new InstanceProvider<com.dc.angry.google_pay.GooglePayService>(com.dc.angry.google_pay.GooglePayService::new);
    List findings = new ArrayList();
    // Each finding pairs a service interface with the bind method that stores the located service
    // on the instance.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", Provider$com$dc$angry$google_pay$GooglePayService::bindAndroidService));
    findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", Provider$com$dc$angry$google_pay$GooglePayService::bindGatewayInnerService));
    findings.add(ServiceFindingMetadata.create("", IUserService.class, "", Provider$com$dc$angry$google_pay$GooglePayService::bindUserService));
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.path = "";
            this.serviceType = IPayService.class;
            this.extra = "google";
            this.serviceGetter = instanceProvider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = findings;
            // The hooks cast the service and call onServiceLoad, onServiceStart and
            // onServiceUnload; load must come first, as start uses what load stored.
            this.onLoadAction = (service, configManager) -> loadService(service, configManager);
            this.onStartAction = service -> startService(service);
            this.onUnloadAction = service -> unloadService(service);
          }

          // The section is read as a JSONObject, and onServiceLoad expects it to contain
          // google_pay_config and product_map.
          private static void loadService(Object service, IConfigManager configManager) {
            ((com.dc.angry.google_pay.GooglePayService) service).onServiceLoad(configManager.read("plugin_p_google", JSONObject.class));
          }

          private static void startService(Object service) {
            ((com.dc.angry.google_pay.GooglePayService) service).onServiceStart();
          }

          private static void unloadService(Object service) {
            ((com.dc.angry.google_pay.GooglePayService) service).onServiceUnload();
          }
        }
    };
  }
}
