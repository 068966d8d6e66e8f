/*
 * Registers FacebookThirdSdkService with the service framework. init builds one metadata entry
 * that publishes a lazily created singleton under IThirdSdkService with extra "facebook". It
 * declares one dependency, IAndroidService, with a setter that writes the instance's field, and
 * routes the load, start and unload callbacks to the service. The config passed at load is read
 * from the "facebook_config" entry as a JSONObject.
 */
package com.dc.angry.plugin_lsm_facebook.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsm_facebook$core$FacebookThirdSdkService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Every serviceGetter call goes through this one holder, so every lookup returns the same
    // FacebookThirdSdkService from getSingleTon.
    InstanceProvider instanceProvider = new InstanceProvider<FacebookThirdSdkService>(FacebookThirdSdkService::new);
    List findings = new ArrayList();
    // The framework resolves IAndroidService and passes it to the Action1 built for the instance.
    // onServiceStart dereferences mAndroidService, so this injection has to happen before start.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$core$FacebookThirdSdkService::createAndroidServiceSetter));
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = IThirdSdkService.class;
            extra = "facebook";
            serviceGetter = () -> { return instanceProvider.getSingleTon(); };
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = (instance, configManager) -> { callServiceLoad(instance, configManager); };
            onStartAction = (instance) -> { callServiceStart(instance); };
            onUnloadAction = (instance) -> { callServiceUnload(instance); };
          }
          private static void callServiceLoad(Object instance, IConfigManager configManager) {
            // onServiceLoad calls getString on this value, so the config entry has to exist and be
            // a JSONObject.
            Object moduleConfig = configManager.read("facebook_config", JSONObject.class);
            ((FacebookThirdSdkService)instance).onServiceLoad((JSONObject)moduleConfig);
          }
          private static void callServiceStart(Object instance) {
            ((FacebookThirdSdkService)instance).onServiceStart();
          }
          private static void callServiceUnload(Object instance) {
            ((FacebookThirdSdkService)instance).onServiceUnload();
          }
        },
    };
  }
  /**
   * Returns a closure bound to one instance, so the framework can inject the dependency later
   * without knowing which field receives it.
   */
  private static Action1 createAndroidServiceSetter(final Object instance) {
    return (arg) -> {
      setAndroidService(instance, (IAndroidService)arg);
    };
  }
  private static void setAndroidService(Object instance, IAndroidService fieldValue) {
    ((FacebookThirdSdkService)instance).mAndroidService = fieldValue;
  }
}
