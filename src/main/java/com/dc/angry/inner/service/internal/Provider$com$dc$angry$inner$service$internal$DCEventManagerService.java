/*
 * Registers DCEventManagerService under IDCEventManagerService and declares two dependencies,
 * INotifyService and IDcMonitor. Each has a setter closure that writes the found service into the
 * matching package-private field of the target. The lifecycle actions cast the target and forward
 * to onServiceLoad, onServiceStart and onServiceUnload. The service only observes events if
 * mNotifyService is already set when onServiceStart runs, so delivery of the notify service needs
 * to happen before the start action.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$DCEventManagerService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<DCEventManagerService> instanceProvider = new InstanceProvider<>(DCEventManagerService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // Feeds mNotifyService, which onServiceStart checks once to decide whether to register its
    // event observer.
    serviceFindingList.add(ServiceFindingMetadata.create("", INotifyService.class, "", target->notifyServiceSetter(target)));
    // Feeds dcMonitorService. It can arrive after start, because the event action checks this
    // field on every event.
    serviceFindingList.add(ServiceFindingMetadata.create("", IDcMonitor.class, "", target->dcMonitorSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IDCEventManagerService.class;
          extra = "";
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = serviceFindingList;
          onLoadAction = (target, configManager) -> {
            invokeServiceLoad(target, configManager);
          };
          onStartAction = target -> {
            invokeServiceStart(target);
          };
          onUnloadAction = target -> {
            invokeServiceUnload(target);
          };
        }
        private void invokeServiceLoad(Object target, IConfigManager configManager) {
          DCEventManagerService serviceBase = ((DCEventManagerService) target);
          // DCEventManagerService.onServiceLoad has an empty body, so the config read here does
          // not change the service's state.
          serviceBase.onServiceLoad(configManager.read("", Object.class));
        }

        private void invokeServiceStart(Object target) {
          DCEventManagerService serviceBase = ((DCEventManagerService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          DCEventManagerService serviceBase = ((DCEventManagerService) target);
          serviceBase.onServiceUnload();
        }
      }
    };
  }

  /**
   * A direct field write. Assigning after onServiceStart has already run does not subscribe the
   * event action.
   */
  private static void setNotifyService(Object target, INotifyService service) {
    final DCEventManagerService typedTarget = (DCEventManagerService)target;
    typedTarget.mNotifyService=service;
  }

  /**
   * Closes over the target, so the framework's raw Action1 only supplies the service. A value that
   * is not an INotifyService throws ClassCastException in the cast.
   */
  private static Action1 notifyServiceSetter(Object target) {
    return service->setNotifyService(target, (INotifyService)service);
  }

  /**
   * A direct field write, read on each event by the action in DCEventManagerService.
   */
  private static void setDcMonitor(Object target, IDcMonitor service) {
    final DCEventManagerService typedTarget = (DCEventManagerService)target;
    typedTarget.dcMonitorService=service;
  }

  /**
   * Same currying pattern as notifyServiceSetter, but it casts to IDcMonitor.
   */
  private static Action1 dcMonitorSetter(Object target) {
    return service->setDcMonitor(target, (IDcMonitor)service);
  }
}
