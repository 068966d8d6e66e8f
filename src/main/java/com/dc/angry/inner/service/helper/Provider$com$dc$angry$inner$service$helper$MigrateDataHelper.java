/*
 * Registers LegacyDataMigrator as the IMigrateDataHelper service. Six findings inject a monitor,
 * the Android and device services, the login helper, the error-message helper and the event DAO
 * helper into fields of the instance. The migrator reaches the other helpers of this package only
 * through these injected references. Its load, start and unload actions never touch the instance,
 * so it receives no config and no lifecycle calls from this provider.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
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

public class Provider$com$dc$angry$inner$service$helper$MigrateDataHelper implements IGenProvider {
  public Provider$com$dc$angry$inner$service$helper$MigrateDataHelper() {
  }

  @Override
  public ServiceProviderMetadata[] init() {

    // Built with the no-argument constructor; each dependency field stays unset until the matching
    // finding's Action1 runs.
    final InstanceProvider<LegacyDataMigrator> instanceProvider = new InstanceProvider<>(LegacyDataMigrator::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    findings.add(ServiceFindingMetadata.create("", IDcMonitor.class, "", instance -> bindDcMonitor(instance)));
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instance -> bindAndroidService(instance)));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", instance -> bindDeviceService(instance)));
    // Among these lookups only this one names a path: the "helper/login" that the LoginHelper
    // provider declares for ILoginHelper.
    findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", instance -> bindLoginHelper(instance)));
    findings.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", instance -> bindErrorMsgHelper(instance)));
    // IEventDaoHelper is registered in this package by EventDaoHelper's provider, whose data
    // methods need the OnApplicationCreate callback to have run.
    findings.add(ServiceFindingMetadata.create("", IEventDaoHelper.class, "", instance -> bindEventDaoHelper(instance)));
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
      {
        path = "";
        serviceType = IMigrateDataHelper.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        serviceFindings = findings;
        // The actions are still assigned, but each points at a callback with an empty body.
        onLoadAction = (instance, config) -> onLoad(instance, config);
        onStartAction = instance -> onStart(instance);
        onUnloadAction = instance -> onUnload(instance);
      }

      // The migrator has no lifecycle work, so these callbacks do nothing.
      private void onLoad(Object _instance, IConfigManager configManager) {
      }

      private void onStart(Object _instance) {
      }

      private void onUnload(Object _instance) {
      }
    }};
  }

  /**
   * Field names vary in style: monitor, errorMsgHelper and eventDao have no prefix, while
   * mAndroidService, mDeviceService and mLoginHelper use "m". Each setter must match
   * LegacyDataMigrator's declaration exactly.
   */
  private static void setDcMonitor(Object _instance, IDcMonitor service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.monitor = service;
  }

  private static Action1 bindDcMonitor(Object instance) {
    return (service) -> setDcMonitor(instance, (IDcMonitor) service);
  }

  private static void setAndroidService(Object _instance, IAndroidService service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.mAndroidService = service;
  }

  private static Action1 bindAndroidService(Object instance) {
    return (service) -> setAndroidService(instance, (IAndroidService) service);
  }

  private static void setDeviceService(Object _instance, IDeviceService service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.mDeviceService = service;
  }

  private static Action1 bindDeviceService(Object instance) {
    return (service) -> setDeviceService(instance, (IDeviceService) service);
  }

  private static void setLoginHelper(Object _instance, ILoginHelper service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.mLoginHelper = service;
  }

  /**
   * Like every bind method here, it captures the target instance and defers the cast of the
   * service until the framework calls the returned Action1.
   */
  private static Action1 bindLoginHelper(Object instance) {
    return (service) -> setLoginHelper(instance, (ILoginHelper) service);
  }

  private static void setErrorMsgHelper(Object _instance, IErrorMsgHelper service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.errorMsgHelper = service;
  }

  private static Action1 bindErrorMsgHelper(Object instance) {
    return (service) -> setErrorMsgHelper(instance, (IErrorMsgHelper) service);
  }

  /**
   * A service of the wrong type handed to the Action1 fails here with ClassCastException.
   */
  private static void setEventDaoHelper(Object _instance, IEventDaoHelper service) {
    final LegacyDataMigrator instance = (LegacyDataMigrator) _instance;
    instance.eventDao = service;
  }

  private static Action1 bindEventDaoHelper(Object instance) {
    return (service) -> setEventDaoHelper(instance, (IEventDaoHelper) service);
  }
}
