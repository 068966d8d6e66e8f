/*
 * Wires FacebookShareService into the service registry. init pairs a constructor-backed
 * InstanceProvider with one metadata block, whose getter, lifecycle actions and injection finding
 * all work on the object that getter returns. The finding's setter must run before the start
 * action, because onServiceStart dereferences mAndroidService. The load action reads a config as
 * Object, but FacebookShareService.onServiceLoad ignores it.
 */
package com.dc.angry.plugin_lsm_facebook.share;

import com.dc.angry.api.service.external.IShareService;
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
 * Registry entry for FacebookShareService: IShareService under "facebook", one singleton with the
 * Android service injected.
 */
public class Provider$com$dc$angry$plugin_lsm_facebook$share$FacebookShareService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<FacebookShareService>(FacebookShareService::new);
    List findings = new ArrayList();
    // The finding pairs the wanted type, IAndroidService, with a factory that turns a service
    // object into its setter action.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$share$FacebookShareService::createAndroidServiceSetter));
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = IShareService.class;
            // Matches the extra in FacebookShareService's @ServiceProvider annotation.
            extra = "facebook";
            // Every lookup goes through getSingleTon on the one instanceProvider built in this
            // init call.
            serviceGetter = () -> { return instanceProvider.getSingleTon(); };
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = (instance, configManager) -> { callServiceLoad(instance, configManager); };
            onStartAction = (instance) -> { callServiceStart(instance); };
            onUnloadAction = (instance) -> { callServiceUnload(instance); };
          }
          private static void callServiceLoad(Object instance, IConfigManager configManager) {
            Object moduleConfig = configManager.read("", Object.class);
            ((FacebookShareService)instance).onServiceLoad(moduleConfig);
          }
          private static void callServiceStart(Object instance) {
            ((FacebookShareService)instance).onServiceStart();
          }
          private static void callServiceUnload(Object instance) {
            ((FacebookShareService)instance).onServiceUnload();
          }
        },
    };
  }
  /**
   * Returns a closure over the instance, so injection works on an untyped object. A null arg
   * passes the cast and clears the field; anything other than an IAndroidService throws
   * ClassCastException.
   */
  private static Action1 createAndroidServiceSetter(final Object instance) {
    return (arg) -> {
      setAndroidService(instance, (IAndroidService)arg);
    };
  }
  private static void setAndroidService(Object instance, IAndroidService fieldValue) {
    ((FacebookShareService)instance).mAndroidService = fieldValue;
  }
}
