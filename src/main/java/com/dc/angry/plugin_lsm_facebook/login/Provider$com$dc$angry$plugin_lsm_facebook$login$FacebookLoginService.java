/*
 * Registers FacebookLoginService as the ILoginService with extra "facebook". init builds one
 * metadata entry with a singleton getter and five dependency findings. Each finding is paired with
 * a setter factory that writes one field of the instance. Load, start and unload calls are
 * forwarded to the service. The social login finding asks for the ISocialLoginService registered
 * with extra "facebook", and the login helper is looked up under the path "helper/login".
 */
package com.dc.angry.plugin_lsm_facebook.login;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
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

public class Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // All serviceGetter calls share this holder, so repeated lookups yield the same
    // FacebookLoginService.
    InstanceProvider instanceProvider = new InstanceProvider<FacebookLoginService>(FacebookLoginService::new);
    List findings = new ArrayList();
    // The extra "facebook" matches the registration of FacebookSocialLoginService, whose start
    // hook forwards activity results through onActivityResult.
    findings.add(ServiceFindingMetadata.create("", ISocialLoginService.class, "facebook", Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService::createSocialLoginServiceSetter));
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService::createAndroidServiceSetter));
    findings.add(ServiceFindingMetadata.create("", INotifyService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService::createNotifyServiceSetter));
    // Of the five findings, only this one names a path, "helper/login", so the helper is matched
    // by path as well as by type.
    findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService::createLoginHelperSetter));
    findings.add(ServiceFindingMetadata.create("", IUserService.class, "", Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService::createUserServiceSetter));
    // The array has a single entry, and its instance initializer fills the inherited metadata
    // fields.
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = ILoginService.class;
            extra = "facebook";
            serviceGetter = () -> { return instanceProvider.getSingleTon(); };
            initialType = InitialType.JUST;
            this.serviceFindings = findings;
            onLoadAction = (instance, configManager) -> { callServiceLoad(instance, configManager); };
            onStartAction = (instance) -> { callServiceStart(instance); };
            onUnloadAction = (instance) -> { callServiceUnload(instance); };
          }
          private static void callServiceLoad(Object instance, IConfigManager configManager) {
            // FacebookLoginService.onServiceLoad ignores its argument, so the value read here has
            // no effect on the service.
            Object moduleConfig = configManager.read("", Object.class);
            ((FacebookLoginService)instance).onServiceLoad(moduleConfig);
          }
          private static void callServiceStart(Object instance) {
            ((FacebookLoginService)instance).onServiceStart();
          }
          private static void callServiceUnload(Object instance) {
            ((FacebookLoginService)instance).onServiceUnload();
          }
        },
    };
  }
  /**
   * Each create...Setter returns an Action1 bound to one instance. The framework calls it with the
   * resolved dependency, and the cast inside expects the type declared in the matching finding.
   */
  private static Action1 createSocialLoginServiceSetter(final Object instance) {
    return (arg) -> {
      setFacebookSocialLoginService(instance, (ISocialLoginService)arg);
    };
  }
  /**
   * The target fields are package-private in FacebookLoginService, so this class, in the same
   * package, can assign them directly.
   */
  private static void setFacebookSocialLoginService(Object instance, ISocialLoginService fieldValue) {
    ((FacebookLoginService)instance).mFacebookSocialLoginService = fieldValue;
  }
  private static Action1 createAndroidServiceSetter(final Object instance) {
    return (arg) -> {
      setAndroidService(instance, (IAndroidService)arg);
    };
  }
  /**
   * onServiceStart, login and logout all read mAndroidService, so this setter must run before any
   * of them.
   */
  private static void setAndroidService(Object instance, IAndroidService fieldValue) {
    ((FacebookLoginService)instance).mAndroidService = fieldValue;
  }
  private static Action1 createNotifyServiceSetter(final Object instance) {
    return (arg) -> {
      setNotifyService(instance, (INotifyService)arg);
    };
  }
  /**
   * login notifies through this field at both the start and the end of the chain.
   */
  private static void setNotifyService(Object instance, INotifyService fieldValue) {
    ((FacebookLoginService)instance).mNotifyService = fieldValue;
  }
  private static Action1 createLoginHelperSetter(final Object instance) {
    return (arg) -> {
      setLoginHelper(instance, (ILoginHelper)arg);
    };
  }
  /**
   * login uses the helper both for the token exchange and as the error handler.
   */
  private static void setLoginHelper(Object instance, ILoginHelper fieldValue) {
    ((FacebookLoginService)instance).mLoginHelper = fieldValue;
  }
  private static Action1 createUserServiceSetter(final Object instance) {
    return (arg) -> {
      setUserService(instance, (IUserService)arg);
    };
  }
  /**
   * Follows the same pattern as the other setters: the instance is cast, then the field is
   * assigned.
   */
  private static void setUserService(Object instance, IUserService fieldValue) {
    ((FacebookLoginService)instance).mUserService = fieldValue;
  }
}
