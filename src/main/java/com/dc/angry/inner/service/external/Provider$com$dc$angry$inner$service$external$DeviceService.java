/*
 * Describes DeviceService under both IDeviceService and IDeviceInnerService, and both entries
 * share one InstanceProvider and one finding list. Its one dependency is IAndroidService, written
 * into the target's androidService field by the setter the finding returns. Each entry's hooks
 * forward to DeviceService: load passes the config section read as inner in JSONObject form, and
 * start and unload call the matching methods. The two entries match except for serviceType, so
 * either interface reaches the same three methods.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$DeviceService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<DeviceService> instanceProvider = new InstanceProvider<>(DeviceService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // The finding gets a factory rather than a setter: given a target, it returns an Action1 that
    // casts the found object to IAndroidService and stores it on that target.
    serviceFindingList.add(ServiceFindingMetadata.create("", IAndroidService.class, "", target->androidServiceSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IDeviceService.class;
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
          DeviceService serviceBase = ((DeviceService) target);
          // Reads the config section named inner as a JSONObject and passes it straight to
          // onServiceLoad. The second entry below does the same read.
          serviceBase.onServiceLoad(configManager.read("inner", JSONObject.class));
        }

        private void invokeServiceStart(Object target) {
          DeviceService serviceBase = ((DeviceService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          DeviceService serviceBase = ((DeviceService) target);
          serviceBase.onServiceUnload();
        }
      },
      new ServiceProviderMetadata() {
        {
          path = "";
          // This entry uses the same getter and findings as the one above, so asking for the inner
          // interface goes to the same provider object, and the same setter is applied.
          serviceType = IDeviceInnerService.class;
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
          DeviceService serviceBase = ((DeviceService) target);
          serviceBase.onServiceLoad(configManager.read("inner", JSONObject.class));
        }

        private void invokeServiceStart(Object target) {
          DeviceService serviceBase = ((DeviceService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          DeviceService serviceBase = ((DeviceService) target);
          serviceBase.onServiceUnload();
        }
      }
    };
  }

  /**
   * Both casts throw ClassCastException if the target is not a DeviceService or the found object
   * does not implement IAndroidService.
   */
  private static void setAndroidService(Object target, IAndroidService service) {
    final DeviceService typedTarget = (DeviceService)target;
    typedTarget.androidService=service;
  }

  private static Action1 androidServiceSetter(Object target) {
    return service->setAndroidService(target, (IAndroidService)service);
  }
}
