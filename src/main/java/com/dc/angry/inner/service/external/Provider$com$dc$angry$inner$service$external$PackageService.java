/*
 * Describes PackageService under IPackageService and IPackageInnerService: two entries over one
 * InstanceProvider and one list of seven findings. The findings fill the gateway, device,
 * dispatcher, error message and migrate data dependencies. Each one uses a setter that casts the
 * target to PackageService and the found object to its interface, then assigns the field. Both
 * entries forward load to onServiceLoad with the inner config section as a JSONObject, and forward
 * start and unload to onServiceStart and onServiceUnload. The entries differ only in serviceType.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$PackageService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<PackageService> instanceProvider = new InstanceProvider<>(PackageService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // Each finding pairs an interface with a factory; the factory takes the target and returns the
    // Action1 that stores the found service on it.
    serviceFindingList.add(ServiceFindingMetadata.create("", IGatewayService.class, "", target->gateWayServiceSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IDeviceService.class, "", target->deviceServiceSetter(target)));
    // Outer and inner interfaces are separate findings, so the gateway and the device each take
    // two fields, filled by two different setters.
    serviceFindingList.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", target->gateWayInnerServiceSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IDispatcherService.class, "", target->dispatcherServiceSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", target->deviceInnerServiceSetter(target)));
    // Interfaces and fields don't share names here: IErrorMsgHelper goes to msgHelper and
    // IMigrateDataHelper goes to mCacheHelper.
    serviceFindingList.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", target->msgHelperSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class, "", target->cacheHelperSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IPackageService.class;
          extra = "";
          // Both entries bind the same getSingleTon of one provider, so the two interfaces are
          // looked up through the same getter.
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
          PackageService serviceBase = ((PackageService) target);
          // The inner section is read at load time and handed straight to PackageService; the
          // second entry repeats this read.
          serviceBase.onServiceLoad(configManager.read("inner", JSONObject.class));
        }

        private void invokeServiceStart(Object target) {
          PackageService serviceBase = ((PackageService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          PackageService serviceBase = ((PackageService) target);
          serviceBase.onServiceUnload();
        }
      },
      new ServiceProviderMetadata() {
        {
          // The second entry has the same getter, findings and hooks, with only serviceType
          // switched to the inner interface.
          path = "";
          serviceType = IPackageInnerService.class;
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
          PackageService serviceBase = ((PackageService) target);
          serviceBase.onServiceLoad(configManager.read("inner", JSONObject.class));
        }

        private void invokeServiceStart(Object target) {
          PackageService serviceBase = ((PackageService) target);
          serviceBase.onServiceStart();
        }

        private void invokeServiceUnload(Object target) {
          PackageService serviceBase = ((PackageService) target);
          serviceBase.onServiceUnload();
        }
      }
    };
  }

  /**
   * Each pair below follows one pattern: the set method casts the target and assigns one field,
   * and the Setter method wraps it in an Action1 bound to that target. A target of another class
   * throws ClassCastException at the cast.
   */
  private static void setGateWayService(Object target, IGatewayService service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.mGateWayService=service;
  }

  private static Action1 gateWayServiceSetter(Object target) {
    return service->setGateWayService(target, (IGatewayService)service);
  }

  /**
   * The device outer and inner services go into separate fields, mDeviceService and
   * mDeviceInnerService, even though the DeviceService provider here serves both interfaces from
   * one InstanceProvider.
   */
  private static void setDeviceService(Object target, IDeviceService service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.mDeviceService=service;
  }

  private static Action1 deviceServiceSetter(Object target) {
    return service->setDeviceService(target, (IDeviceService)service);
  }

  private static void setGateWayInnerService(Object target, IGatewayInnerService service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.mGateWayInnerService=service;
  }

  private static Action1 gateWayInnerServiceSetter(Object target) {
    return service->setGateWayInnerService(target, (IGatewayInnerService)service);
  }

  private static void setDispatcherService(Object target, IDispatcherService service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.dispatcherService=service;
  }

  private static Action1 dispatcherServiceSetter(Object target) {
    return service->setDispatcherService(target, (IDispatcherService)service);
  }

  private static void setDeviceInnerService(Object target, IDeviceInnerService service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.mDeviceInnerService=service;
  }

  private static Action1 deviceInnerServiceSetter(Object target) {
    return service->setDeviceInnerService(target, (IDeviceInnerService)service);
  }

  private static void setMsgHelper(Object target, IErrorMsgHelper service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.msgHelper=service;
  }

  private static Action1 msgHelperSetter(Object target) {
    return service->setMsgHelper(target, (IErrorMsgHelper)service);
  }

  private static void setCacheHelper(Object target, IMigrateDataHelper service) {
    final PackageService typedTarget = (PackageService)target;
    typedTarget.mCacheHelper=service;
  }

  private static Action1 cacheHelperSetter(Object target) {
    return service->setCacheHelper(target, (IMigrateDataHelper)service);
  }
}
