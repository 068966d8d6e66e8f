/*
 * Runs account operations for the signed-in user as asynchronous tasks: re-login with a stored
 * token, binding and unbinding a social platform, and listing bound platforms. Each operation
 * first checks local state through the user service (the stored login or the login status) and
 * returns a failed task at once if that state is missing. Otherwise it builds a JSON request with
 * an action id and a session token, sends it through the login helper (loginUCenter or
 * requestUCenter), maps the reply, and passes every failure to doOnErrorForAccount.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(IAccountService.class)
class AccountService implements IAccountService {
    /**
     * These collaborators are used without null checks, so they must be set before any method here
     * is called.
     */
    IUserService mUserService;
    ILoginHelper mLoginHelper;
    IErrorMsgHelper mErrMsgHelper;
    IDeviceService mDeviceService;
    IAndroidService mAndroidService;
    IPackageService mPackageService;

    @Override
    public ITask<ILoginService.UserInfo> tokenLogin() {
        // Token login needs the most recently stored login and its refresh token; without either
        // there is nothing to send, so the task fails with ACCOUNT_TOKEN_NIL before any request is
        // made.
        final ILoginService.UserInfo lastedLoginUserInfo = mUserService.getLastedLoginUserInfo();
        if (lastedLoginUserInfo == null || TextUtils.isEmpty(lastedLoginUserInfo.getRefreshToken())) {
            return Tasker.error(AccountExFactory.ACCOUNT_TOKEN_NIL.create());
        }

        // The request is built inside the task and sent with the stored login's service provider
        // and tourist flag, and the refresh token goes in as SessionToken.
        return Tasker.just(() -> {
            final JSONObject requestCommand = new JSONObject();
            requestCommand.put("ActionId", 10005);
            requestCommand.put("DcDeviceId", mDeviceService.getDcDeviceId());
            requestCommand.put("DeviceId", mDeviceService.getEngineDeviceId());
            requestCommand.put("SessionToken", lastedLoginUserInfo.getRefreshToken());
            return requestCommand;
        }).taskMap(requestCommand -> mLoginHelper.loginUCenter(requestCommand, "", lastedLoginUserInfo.getServiceProvider(), lastedLoginUserInfo.getIsTourist()))
                .map(userInfo -> {
                    // The stored refresh token is copied onto the returned user info before it is
                    // saved, so the saved record still holds the token that the next tokenLogin
                    // reads.
                    userInfo.setRefreshToken(lastedLoginUserInfo.getRefreshToken());
                    mUserService.updateUserInfo(userInfo);
                    return userInfo;
                })
                .doOnError(e -> {
                    // A UserCenterException becomes ACCOUNT_TOKEN_INVALID, which carries its code,
                    // its info and the original exception; any other error is returned unchanged.
                    // doOnErrorForAccount then runs as the last step.
                    if (e instanceof ILoginHelper.UserCenterException) {
                        final ILoginHelper.UserCenterException ucEx = (ILoginHelper.UserCenterException) e;
                        return Tasker.error(AccountExFactory.ACCOUNT_TOKEN_INVALID.create(e, ucEx.getCode(), ucEx.getInfo()));
                    } else {
                        return Tasker.error(e);
                    }
                })
                .doOnError(e -> mLoginHelper.doOnErrorForAccount(e)).toTask();
    }

    @Override
    public ITask<AngryVoid> bind(String uid) {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create());
        }

        // The uid names the social platform and selects a registered ISocialLoginService; an
        // unknown uid fails with ACCOUNT_PLATFORM_NOT_FOUND.
        ISocialLoginService socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, uid);
        if (socialLoginService == null) {
            return Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create());
        }

        // The platform's own login runs on the current activity first. Its login type, uid, token
        // and attach data are then sent with the game token and both device ids. The reply body is
        // discarded, and AngryVoid signals success.
        return Tasker.from(() -> socialLoginService.login(mAndroidService.getActivity()))
                .map(socialToken -> {
                    // 生成绑定渠道平台的json数据
                    JSONObject bindingAccountData = new JSONObject();
                    bindingAccountData.put("ActionId", 10004);
                    bindingAccountData.put("UidType", socialToken.getLoginType(true));
                    bindingAccountData.put("ThirdUid", socialToken.uid);
                    bindingAccountData.put("SessionToken", mUserService.getGameToken());
                    bindingAccountData.put("SocialToken", socialToken.token);
                    bindingAccountData.put("Attach", socialToken.attach);
                    bindingAccountData.put("DeviceId", mDeviceService.getEngineDeviceId());
                    bindingAccountData.put("DcDeviceId", mDeviceService.getDcDeviceId());
                    return bindingAccountData;
                }).taskMap(requestModel -> mLoginHelper.requestUCenter(requestModel, ""))
                .map(jsonObject -> AngryVoid.instance)
                .doOnError(e -> mLoginHelper.doOnErrorForAccount(e)).toTask();
    }

    @Override
    public ITask<AngryVoid> unBind(String uid) {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create());
        }

        // Here the lookup only rejects unknown platforms: no platform login runs, and the uid
        // itself is sent as UidType.
        ISocialLoginService socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, uid);
        if (socialLoginService == null) {
            return Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create());
        }

        return Tasker.empty().map(__ -> {
            final JSONObject requestModel = new JSONObject();
            requestModel.put("ActionId", 10012);
            requestModel.put("SessionToken", mUserService.getGameToken());
            requestModel.put("UidType", uid);
            return requestModel;
        }).taskMap(requestModel -> mLoginHelper.requestUCenter(requestModel, ""))
                .map(jsonObject -> AngryVoid.instance)
                .doOnError(e -> mLoginHelper.doOnErrorForAccount(e))
                .toTask();
    }

    @Override
    public ITask<List<String>> getBindingList() {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create());
        }
        return Tasker.just(() -> {
            final JSONObject requestModel = new JSONObject();
            requestModel.put("ActionId", 10006);
            requestModel.put("SessionToken", mUserService.getGameToken());
            return requestModel;
        }).taskMap(requestModel -> mLoginHelper.requestUCenter(requestModel, ""))
                .map(json -> {
                    // Each entry of the reply's Thirdlist array adds its UidType, in array order;
                    // two entries with UidType a and b yield the list [a, b].
                    final List<String> loginTypes = new ArrayList<>();
                    final JSONArray arr = json.getJSONArray("Thirdlist");
                    for (int i = 0; i < arr.size(); i++) {
                        JSONObject third = arr.getJSONObject(i);
                        loginTypes.add(third.getString("UidType"));
                    }
                    return loginTypes;
                }).doOnError(e -> mLoginHelper.doOnErrorForAccount(e))
                .toTask();
    }
}
