/*
 * Describes EngineLogService as the provider of IEngineLogService, with one dependency,
 * IBackendLogService. The finding's setter writes that dependency into the target's
 * mBackendLogService field. EngineLogService.log and logCrash both call that field, so the
 * assignment has to be applied before either is used. The load, start and unload hooks do nothing.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$EngineLogService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<EngineLogService> instanceProvider = new InstanceProvider<>(EngineLogService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // Path and extra are empty here, unlike the account provider's login helper finding, which
    // uses helper/login.
    serviceFindingList.add(ServiceFindingMetadata.create("", IBackendLogService.class, "", target->backendLogServiceSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IEngineLogService.class;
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
        }

        private void invokeServiceStart(Object target) {
        }

        private void invokeServiceUnload(Object target) {
        }
      }
    };
  }

  /**
   * The cast throws ClassCastException if the target passed in is not an EngineLogService.
   */
  private static void setBackendLogService(Object target, IBackendLogService service) {
    final EngineLogService typedTarget = (EngineLogService)target;
    typedTarget.mBackendLogService=service;
  }

  /**
   * The returned action is bound to this one target; it casts whatever it is given to
   * IBackendLogService before storing it.
   */
  private static Action1 backendLogServiceSetter(Object target) {
    return service->setBackendLogService(target, (IBackendLogService)service);
  }
}
