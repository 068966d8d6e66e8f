/*
 * Registers BackendLogService under IBackendLogService and declares one dependency on
 * ICrashService. When the framework finds that service, it calls the Action1 made by
 * crashServiceInjector, which stores it in the target's mCrashService field. The load, start and
 * unload actions cast the target and forward to the service's own lifecycle methods. The config
 * read under the empty path is passed as the load data.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.ICrashService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$BackendLogService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<BackendLogService> instanceProvider = new InstanceProvider<>(BackendLogService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // Unlike the other entries, which pass an empty string, this lookup passes a non-empty third
    // argument, so the framework is asked for a specifically qualified ICrashService. Each target
    // gets its own setter closure bound to it.
    serviceFindingList.add(ServiceFindingMetadata.create("", ICrashService.class, "dianchu", target->crashServiceInjector(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IBackendLogService.class;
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
          BackendLogService serviceBase = ((BackendLogService) target);
          serviceBase.onServiceLoad(configManager.read("", Object.class));
        }

        private void invokeServiceStart(Object target) {
          BackendLogService serviceBase = ((BackendLogService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          BackendLogService serviceBase = ((BackendLogService) target);
          serviceBase.onServiceUnload();
        }
      }
    };
  }

  /**
   * Writes the package-private field directly. This is why the provider lives in the same package
   * as BackendLogService.
   */
  private static void injectCrashService(Object target, ICrashService service) {
    final BackendLogService typedTarget = (BackendLogService)target;
    typedTarget.mCrashService=service;
  }

  /**
   * Binds the target so that the framework only needs to supply the service. Action1 is used raw,
   * so the argument is cast, and an object that is not an ICrashService throws ClassCastException
   * when the setter runs.
   */
  private static Action1 crashServiceInjector(Object target) {
    return service->injectCrashService(target, (ICrashService)service);
  }
}
