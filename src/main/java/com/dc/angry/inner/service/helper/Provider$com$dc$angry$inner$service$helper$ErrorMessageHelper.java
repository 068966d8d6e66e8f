/*
 * Describes ErrorMessageHelper to the service framework as the provider of IErrorMsgHelper. init
 * returns one metadata entry whose getter supplies the instance from an InstanceProvider. Its
 * single finding injects an IPackageInnerService into the instance's packageInnerService field.
 * Its load, start and unload actions cast the instance back to ErrorMessageHelper and call the
 * matching lifecycle method. Because onServiceStart reads the injected field, the finding has to
 * be applied before the start action.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IErrorMsgHelper;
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

public class Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper implements IGenProvider {
  public Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper() {
  }

  @Override
  public ServiceProviderMetadata[] init() {

    // Built from the no-argument constructor and captured by the serviceGetter below.
    final InstanceProvider<ErrorMessageHelper> instanceProvider = new InstanceProvider<>(ErrorMessageHelper::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // The lambda takes the target instance and returns an Action1 that stores the found service in
    // packageInnerService when the framework calls it.
    findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", instance -> bindPackageInnerService(instance)));
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
      {
        path = "";
        serviceType = IErrorMsgHelper.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        serviceFindings = findings;
        onLoadAction = (instance, config) -> onLoad(instance, config);
        onStartAction = instance -> onStart(instance);
        onUnloadAction = instance -> onUnload(instance);
      }

      private void onLoad(Object _instance, IConfigManager configManager) {
        final ErrorMessageHelper instance = (ErrorMessageHelper) _instance;
        // The value read here goes to onServiceLoad, whose body in ErrorMessageHelper is empty.
        instance.onServiceLoad(configManager.read("", Object.class));
      }

      private void onStart(Object _instance) {
        final ErrorMessageHelper instance = (ErrorMessageHelper) _instance;
        instance.onServiceStart();
      }

      private void onUnload(Object _instance) {
        final ErrorMessageHelper instance = (ErrorMessageHelper) _instance;
        instance.onServiceUnload();
      }
    }};
  }

  /**
   * A wrong instance or service type fails with ClassCastException at these casts.
   */
  private static void setPackageInnerService(Object _instance, IPackageInnerService service) {
    final ErrorMessageHelper instance = (ErrorMessageHelper) _instance;
    instance.packageInnerService = service;
  }

  private static Action1 bindPackageInnerService(Object instance) {
    return (service) -> setPackageInnerService(instance, (IPackageInnerService) service);
  }
}
