/*
 * Registers UserService under IUserService and declares one dependency, an ILoginHelper looked up
 * under the path "helper/login". When the helper is found, the setter closure stores it in the
 * target's mLoginHelper field. The entry has load, start and unload actions, but their private
 * handlers are empty. As a result, registration only creates the instance through getSingleTon and
 * injects the helper.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.helper.ILoginHelper;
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

public class Provider$com$dc$angry$inner$service$internal$UserService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<UserService> instanceProvider = new InstanceProvider<>(UserService::new);
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    // The only dependency declared by any of these providers with a non-empty lookup path. Each
    // call binds a closure to the given target.
    serviceFindingList.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", target->loginHelperSetter(target)));
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IUserService.class;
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
        // These handlers are empty. UserService implements only IUserService, so it receives no
        // load, start or unload callback through this entry, and its own onUnload is not called
        // from here.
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
   * Writes the package-private field directly. The assignment is not checked for null.
   */
  private static void setLoginHelper(Object target, ILoginHelper service) {
    final UserService typedTarget = (UserService)target;
    typedTarget.mLoginHelper=service;
  }

  /**
   * Binds the target so the framework supplies only the service. A value that is not an
   * ILoginHelper throws ClassCastException in the cast.
   */
  private static Action1 loginHelperSetter(Object target) {
    return service->setLoginHelper(target, (ILoginHelper)service);
  }
}
