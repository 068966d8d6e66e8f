/*
 * Registers FacebookSocialLoginService as the ISocialLoginService with extra "facebook", exposing
 * one shared instance. It declares no dependencies. Its load, start and unload hooks are empty
 * because FacebookSocialLoginService does not implement IServiceLifecycle, so there is nothing for
 * them to call. The service needs no lifecycle calls: it creates its Facebook callback manager at
 * the first login.
 */
package com.dc.angry.plugin_lsm_facebook.login;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookSocialLoginService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<FacebookSocialLoginService>(FacebookSocialLoginService::new);
    // The empty findings list means the framework injects nothing into this service.
    List findings = new ArrayList();
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = ISocialLoginService.class;
            extra = "facebook";
            // FacebookLoginService receives this same singleton through its "facebook" finding.
            serviceGetter = () -> { return instanceProvider.getSingleTon(); };
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = (instance, configManager) -> { callServiceLoad(instance, configManager); };
            onStartAction = (instance) -> { callServiceStart(instance); };
            onUnloadAction = (instance) -> { callServiceUnload(instance); };
          }
          private static void callServiceLoad(Object instance, IConfigManager configManager) {
          }
          private static void callServiceStart(Object instance) {
          }
          private static void callServiceUnload(Object instance) {
          }
        },
    };
  }
}
