/*
 * Registers EventDaoHelper as the IEventDaoHelper service. init returns one metadata entry: the
 * getter supplies the instance from an InstanceProvider, the one finding injects IAndroidService
 * into mAndroidService, and the lifecycle actions cast the instance and forward to its lifecycle
 * methods. onServiceStart calls mAndroidService.getLifeCycle(), so the finding must be applied
 * before the start action.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IEventDaoHelper;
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

public class Provider$com$dc$angry$inner$service$helper$EventDaoHelper implements IGenProvider {
  public Provider$com$dc$angry$inner$service$helper$EventDaoHelper() {
  }

  @Override
  public ServiceProviderMetadata[] init() {

    final InstanceProvider<EventDaoHelper> instanceProvider = new InstanceProvider<>(EventDaoHelper::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Returns an Action1 that stores the found IAndroidService on this instance through
    // setAndroidService.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> bindAndroidService(instance)));
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
      {
        path = "";
        serviceType = IEventDaoHelper.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        serviceFindings = findings;
        onLoadAction = (instance, config) -> onLoad(instance, config);
        onStartAction = instance -> onStart(instance);
        onUnloadAction = instance -> onUnload(instance);
      }

      private void onLoad(Object _instance, IConfigManager configManager) {
        final EventDaoHelper instance = (EventDaoHelper) _instance;
        // EventDaoHelper.onServiceLoad has an empty body, so this config value goes unused.
        instance.onServiceLoad(configManager.read("", Object.class));
      }

      private void onStart(Object _instance) {
        final EventDaoHelper instance = (EventDaoHelper) _instance;
        instance.onServiceStart();
      }

      private void onUnload(Object _instance) {
        final EventDaoHelper instance = (EventDaoHelper) _instance;
        instance.onServiceUnload();
      }
    }};
  }

  /**
   * Assigns the package-private field directly; a wrong instance or service type throws
   * ClassCastException at the casts.
   */
  private static void setAndroidService(Object _instance, IAndroidService service) {
    final EventDaoHelper instance = (EventDaoHelper) _instance;
    instance.mAndroidService = service;
  }

  private static Action1 bindAndroidService(Object instance) {
    return (service) -> setAndroidService(instance, (IAndroidService) service);
  }
}
