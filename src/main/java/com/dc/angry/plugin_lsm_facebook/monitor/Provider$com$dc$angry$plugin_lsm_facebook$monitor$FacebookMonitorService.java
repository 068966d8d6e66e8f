/*
 * Builds the registry entry that creates FacebookMonitorService and wires its lifecycle. init
 * pairs one InstanceProvider, built from the constructor, with one finding that asks for an
 * IAndroidService. The metadata's getter, finding setter and three lifecycle actions all act on
 * the object that getter hands out. Each action casts that untyped object back to
 * FacebookMonitorService and calls its matching onService method.
 */
package com.dc.angry.plugin_lsm_facebook.monitor;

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

/**
 * Registry entry for FacebookMonitorService, found by the game as IFacebookMonitor; one singleton with
 * the Android service injected.
 */
public class Provider$com$dc$angry$plugin_lsm_facebook$monitor$FacebookMonitorService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Raw InstanceProvider: the type argument sits only on the constructor call, so getSingleTon
    // yields Object and every action below casts.
    InstanceProvider instanceProvider = new InstanceProvider<FacebookMonitorService>(FacebookMonitorService::new);
    List findings = new ArrayList();
    // The registry calls the setter factory with the service object and gets back an action that
    // takes the found IAndroidService.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$monitor$FacebookMonitorService::createAndroidServiceSetter));
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = IFacebookMonitor.class;
            extra = "";
            serviceGetter = () -> { return instanceProvider.getSingleTon(); };
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = (instance, configManager) -> { callServiceLoad(instance, configManager); };
            onStartAction = (instance) -> { callServiceStart(instance); };
            onUnloadAction = (instance) -> { callServiceUnload(instance); };
          }
          private static void callServiceLoad(Object instance, IConfigManager configManager) {
            // The config is read as a plain Object and passed on unchanged, so
            // FacebookMonitorService gets no typed config from here.
            Object moduleConfig = configManager.read("", Object.class);
            ((FacebookMonitorService)instance).onServiceLoad(moduleConfig);
          }
          private static void callServiceStart(Object instance) {
            ((FacebookMonitorService)instance).onServiceStart();
          }
          private static void callServiceUnload(Object instance) {
            ((FacebookMonitorService)instance).onServiceUnload();
          }
        },
    };
  }
  /**
   * A null arg passes the cast and leaves mAndroidService null; any non-IAndroidService arg throws
   * ClassCastException.
   */
  private static Action1 createAndroidServiceSetter(final Object instance) {
    return (arg) -> {
      setAndroidService(instance, (IAndroidService)arg);
    };
  }
  private static void setAndroidService(Object instance, IAndroidService fieldValue) {
    ((FacebookMonitorService)instance).mAndroidService = fieldValue;
  }
}
