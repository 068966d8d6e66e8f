/*
 * Runs a Facebook login as one task chain. It announces the start, runs the injected social login
 * service against the current activity, exchanges the resulting uid and token for user info
 * through the login helper, then announces the end. onServiceStart forwards activity results to
 * the social service's ISocialLifecycle side, which is how the Facebook login screen reports back.
 * All collaborators are injected fields and must be set before start or login.
 */
package com.dc.angry.plugin_lsm_facebook.login;

import android.content.Intent;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

@ServiceProvider(value = ILoginService.class, extra = "facebook")
public class FacebookLoginService implements IServiceLifecycle<Object>, ILoginService {

  ISocialLoginService mFacebookSocialLoginService;

  IAndroidService mAndroidService;

  INotifyService mNotifyService;

  ILoginHelper mLoginHelper;

  IUserService mUserService;

  @Override
  public void onServiceLoad(Object moduleConfig) {
  }

  @Override
  public void onServiceStart() {
    mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnActivityResult, objects -> {
      // revertService is applied to the injected service before the cast; forwarding is skipped
      // when it yields null.
      ISocialLifecycle socialLifecycle = (ISocialLifecycle) ServiceFinderProxy.revertService(mFacebookSocialLoginService);
      if (socialLifecycle != null) {
        // The event arguments arrive in this order: request code, result code and intent data.
        // That is the parameter order of onActivityResult.
        socialLifecycle.onActivityResult(mAndroidService.getActivity(), (Integer)objects[0], (Integer)objects[1], (Intent)objects[2]);
      }
    });
  }

  @Override
  public void onServiceUnload() {

  }

  @Override
  public ITask<UserInfo> login() {
    return Tasker.just(() -> {
      mNotifyService.notify("social_login_start", "FACEBOOK", null);
      return null;
    }).taskMap(objects -> {
      return mFacebookSocialLoginService.login(mAndroidService.getActivity());
    }).taskMap(uidAndToken -> {
      // The token is tagged with the "facebook" platform name. isTourist is read here, after the
      // social login step has finished.
      return mLoginHelper.thirdPartTokenLogin(uidAndToken, "facebook", mFacebookSocialLoginService.isTourist());
    }).map(userInfo -> {
      mNotifyService.notify("social_login_end", "FACEBOOK", null);
      return userInfo;
    }).doOnError(mLoginHelper::doOnErrorForLogin).toTask();
  }

  @Override
  public void logout() {
    mFacebookSocialLoginService.logout(mAndroidService.getActivity());
  }

  @Override
  public Action0 registerUserStateListener(IUserStateListener userStateListener) {
    return null;
  }

}
