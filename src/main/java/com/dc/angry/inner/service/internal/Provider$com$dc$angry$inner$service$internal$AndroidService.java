/*
 * Registers AndroidService with the service framework. It returns one metadata entry that binds
 * IAndroidService to the instance provider's getSingleTon. The entry's load, start and unload
 * actions cast the target and forward to the matching lifecycle method. The finding list stays
 * empty, so nothing is injected into the service.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$AndroidService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<AndroidService> instanceProvider = new InstanceProvider<>(AndroidService::new);
    // No entries are added, so the framework has no dependencies to look up or deliver for this
    // service.
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IAndroidService.class;
          extra = "";
          serviceGetter = instanceProvider::getSingleTon;
          // InitialType.JUST is passed through unchanged. Its meaning is defined by the framework,
          // not here.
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
          AndroidService serviceBase = ((AndroidService) target);
          // Whatever the config manager returns for the empty path with type Object becomes the
          // load argument. A target that is not an AndroidService makes the cast throw
          // ClassCastException.
          serviceBase.onServiceLoad(configManager.read("", Object.class));
        }

        private void invokeServiceStart(Object target) {
          AndroidService serviceBase = ((AndroidService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          AndroidService serviceBase = ((AndroidService) target);
          serviceBase.onServiceUnload();
        }
      }
    };
  }
}
