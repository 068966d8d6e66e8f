/*
 * Describes AccountService as the provider of IAccountService and lists the six services it needs:
 * user, login helper, error message helper, device, Android and package. Each finding carries a
 * factory. Given the AccountService target, the factory returns an Action1 that casts the found
 * object to its interface and writes it into the matching field. The load, start and unload hooks
 * do nothing, so all of AccountService's wiring comes from these field assignments.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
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

public class Provider$com$dc$angry$inner$service$external$AccountService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<AccountService> instanceProvider = new InstanceProvider<>(AccountService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    serviceFindingList.add(ServiceFindingMetadata.create("", IUserService.class, "", target->userServiceSetter(target)));
    // This is the only finding with a path: the login helper is asked for at helper/login, while
    // every other finding here leaves path and extra empty.
    serviceFindingList.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", target->loginHelperSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", target->errMsgHelperSetter(target)));
    // Device and package services are themselves described by the DeviceService and PackageService
    // providers in this package, and the PackageService provider in turn lists IDeviceService
    // among its own findings.
    serviceFindingList.add(ServiceFindingMetadata.create("", IDeviceService.class, "", target->deviceServiceSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IAndroidService.class, "", target->androidServiceSetter(target)));
    serviceFindingList.add(ServiceFindingMetadata.create("", IPackageService.class, "", target->packageServiceSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IAccountService.class;
          extra = "";
          // Bound as a method reference, so each lookup through serviceGetter calls getSingleTon
          // on the provider built above, not on an object captured here.
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = serviceFindingList;
          // Each hook is a lambda over a private method of this anonymous class, so filling in a
          // hook only means adding a body to that method.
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
   * Assigns the field directly, so AccountService must keep mUserService, and the other fields set
   * below, visible from this package.
   */
  private static void setUserService(Object target, IUserService service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mUserService=service;
  }

  /**
   * Returns the action that receives the found service. The cast to IUserService throws
   * ClassCastException for an object of any other type, and the same holds for each setter pair
   * below.
   */
  private static Action1 userServiceSetter(Object target) {
    return service->setUserService(target, (IUserService)service);
  }

  private static void setLoginHelper(Object target, ILoginHelper service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mLoginHelper=service;
  }

  private static Action1 loginHelperSetter(Object target) {
    return service->setLoginHelper(target, (ILoginHelper)service);
  }

  private static void setErrMsgHelper(Object target, IErrorMsgHelper service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mErrMsgHelper=service;
  }

  private static Action1 errMsgHelperSetter(Object target) {
    return service->setErrMsgHelper(target, (IErrorMsgHelper)service);
  }

  private static void setDeviceService(Object target, IDeviceService service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mDeviceService=service;
  }

  private static Action1 deviceServiceSetter(Object target) {
    return service->setDeviceService(target, (IDeviceService)service);
  }

  private static void setAndroidService(Object target, IAndroidService service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mAndroidService=service;
  }

  private static Action1 androidServiceSetter(Object target) {
    return service->setAndroidService(target, (IAndroidService)service);
  }

  private static void setPackageService(Object target, IPackageService service) {
    final AccountService typedTarget = (AccountService)target;
    typedTarget.mPackageService=service;
  }

  private static Action1 packageServiceSetter(Object target) {
    return service->setPackageService(target, (IPackageService)service);
  }
}
