/*
 * Drives the Facebook LoginManager and turns its callback into a task result. On first use, login
 * registers a callback manager, parks the task's await handle in mLoginAwaitManager and opens the
 * Facebook read-permission login. When the activity result is forwarded to onActivityResult, the
 * callback manager invokes mLoginCallback. That callback completes the parked await with a
 * UidAndToken, a cancel error or a wrapped Facebook error. The last successful result is also kept
 * in loginInfo.
 */
package com.dc.angry.plugin_lsm_facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.manager.AbstractAwaitManager;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

@ServiceProvider(value = ISocialLoginService.class, extra = "facebook")
public class FacebookSocialLoginService implements ISocialLifecycle, ISocialLoginService {

  private CallbackManager mLoginCallbackManager;

  /**
   * Holds the awaits pushed by login until one of the callbacks below completes them.
   * makeException supplies the social error, with the await-not-exhausted code, that this manager
   * raises.
   */
  private AbstractAwaitManager<UidAndToken> mLoginAwaitManager = new AbstractAwaitManager<UidAndToken>() {
    @Override
    public Throwable makeException() {
      return SocialExFactory.SOCIAL_ERROR.create(GlobalDefined.code.PLUGIN_SOCIAL_LOGIN_AWAIT_NOT_EXHAUSTED);
    }
  };

  private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
    @Override
    public void onSuccess(LoginResult loginResult) {
      handleLoginResult(loginResult);
    }

    public void handleLoginResult(LoginResult loginResult) {
      AccessToken accessToken = loginResult.getAccessToken();
      String userId = accessToken.getUserId();
      // loginInfo is written before the await completes, so getLoginInfo already returns the new
      // value when the task chain continues.
      loginInfo = new UidAndToken("101", userId, accessToken.getToken());
      mLoginAwaitManager.withSuccess(loginInfo);
    }

    @Override
    public void onCancel() {
      mLoginAwaitManager.withError(SocialExFactory.SOCIAL_CANCEL.create());
    }

    @Override
    public void onError(FacebookException e) {
      mLoginAwaitManager.withError(SocialExFactory.SOCIAL_ERROR.create(e));
    }
  };

  private UidAndToken loginInfo;

  @Override
  public ISocialLoginService.UidAndToken getLoginInfo() {
    return loginInfo;
  }

  /**
   * Creates the callback manager and registers mLoginCallback only once. Until the first login,
   * mLoginCallbackManager stays null and onActivityResult ignores results.
   */
  private void checkLoginManagerValid() {
    if (mLoginCallbackManager == null) {
      mLoginCallbackManager = CallbackManager.Factory.create();
      LoginManager.getInstance().registerCallback(mLoginCallbackManager, mLoginCallback);
    }
  }

  @Override
  public boolean isTourist() {
    return false;
  }

  @Override
  public ITask<UidAndToken> login(Activity activity) {
    return Tasker.empty().<Object, UidAndToken>hookMap((o, iAwait) -> {
      // The await is queued before the login screen opens, so a callback always has a pending
      // await to complete.
      checkLoginManagerValid();
      mLoginAwaitManager.push(iAwait);
      LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }).toTask();
  }

  @Override
  public void logout(Activity activity) {
    // Clears only the Facebook session; loginInfo keeps the last successful result.
    LoginManager.getInstance().logOut();
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (mLoginCallbackManager != null) {
      mLoginCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void registerUserStateListener(IUserStateListener userStateListener) {

  }
}
