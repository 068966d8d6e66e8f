/*
 * Describes UtilityService as the provider of IUtilityService, with one dependency,
 * IAndroidService, which the finding's setter writes into mAndroidService. Every UtilityService
 * method reads that field, so the assignment must happen before any of them is called. The
 * lifecycle hooks are empty.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IUtilityService;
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

public class Provider$com$dc$angry$inner$service$external$UtilityService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<UtilityService> instanceProvider = new InstanceProvider<>(UtilityService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // This is the only finding; its factory returns the Action1 that stores the found object on
    // the given UtilityService.
    serviceFindingList.add(ServiceFindingMetadata.create("", IAndroidService.class, "", target->androidServiceSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IUtilityService.class;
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
        // There is no load, start or unload work, since UtilityService holds no state besides the
        // injected field.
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
   * The cast on the target throws ClassCastException if any object other than a UtilityService is
   * passed in.
   */
  private static void setAndroidService(Object target, IAndroidService service) {
    final UtilityService typedTarget = (UtilityService)target;
    typedTarget.mAndroidService=service;
  }

  private static Action1 androidServiceSetter(Object target) {
    return service->setAndroidService(target, (IAndroidService)service);
  }
}
