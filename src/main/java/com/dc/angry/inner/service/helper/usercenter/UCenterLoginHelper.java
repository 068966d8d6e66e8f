/*
 * Logs a user in to the user-center service through the gateway, with social and third-party
 * variants that differ only in action id and token key. Each login builds a JSON body with device
 * fields, then loginUCenter sends it via requestUCenter and turns the reply into a UserInfo stored
 * through the user service. requestUCenter wraps the body for the "usercenter" service path and
 * adds the engine language. It throws UserCenterException whenever the reply's Stat is not zero.
 * The httpPath argument is carried along but is never placed on the request.
 */
package com.dc.angry.inner.service.helper.usercenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public class UCenterLoginHelper extends BaseLoginHelper {

    @Override
    public ITask<ILoginService.UserInfo> loginWithSocial(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean firstLogin) {
        // firstLogin is forwarded into the isTourist argument of loginUCenter, so it ends up in
        // UserInfo.setIsTourist.
        return Tasker.just(() -> this.buildSocialParams(uidAndToken))
                .taskMap(params -> requestSocialLogin(serviceProvider, firstLogin, params))
                .toTask();
    }

    private JSONObject buildSocialParams(ISocialLoginService.UidAndToken uidAndToken) {
        JSONObject params = new JSONObject();
        // Social bodies carry ActionId 10003 and SocialToken, while third-party bodies carry 10000
        // and ThirdToken; every other field comes from fillDeviceParams.
        params.put("ActionId", 10003);
        params.put("SocialToken", uidAndToken.token);
        fillDeviceParams(uidAndToken, params);
        return params;
    }

    private ITask requestSocialLogin(String serviceProvider, boolean firstLogin, JSONObject params) {
        // The empty httpPath has no effect because buildGatewayRequest never reads it.
        return this.loginUCenter(params, "", serviceProvider, firstLogin);
    }

    /**
     * Shared by both login bodies, so social and third-party requests send identical device and
     * uid fields; UidType comes from getLoginType(true).
     */
    private void fillDeviceParams(ISocialLoginService.UidAndToken uidAndToken, JSONObject params) {
        params.put("DeviceId", getDeviceService().getEngineDeviceId());
        params.put("DcDeviceId", getDeviceService().getDcDeviceId());
        params.put("DeviceType", getDeviceService().getDeviceType());
        params.put("DeviceOs", getDeviceService().getDeviceOs());
        params.put("UidType", uidAndToken.getLoginType(true));
        params.put("ThirdUid", uidAndToken.uid);
        params.put("Attach", uidAndToken.attach);
    }

    @Override
    public ITask<ILoginService.UserInfo> loginWithThird(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean firstLogin) {
        return Tasker.just(() -> this.buildThirdParams(uidAndToken))
                .taskMap(params -> requestThirdLogin(serviceProvider, firstLogin, params))
                .toTask();
    }

    private JSONObject buildThirdParams(ISocialLoginService.UidAndToken uidAndToken) {
        JSONObject params = new JSONObject();
        params.put("ActionId", 10000);
        params.put("ThirdToken", uidAndToken.token);

        fillDeviceParams(uidAndToken, params);

        return params;
    }

    private ITask requestThirdLogin(String serviceProvider, boolean firstLogin, JSONObject params) {
        return this.loginUCenter(params, "", serviceProvider, firstLogin);
    }

    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject params, String httpPath, String serviceProvider, boolean isTourist) {
        return Tasker.from(requestUCenter(params, httpPath))
                .map(response -> this.parseUserInfo(serviceProvider, isTourist, response))
                .toTask();
    }

    /**
     * Each UserInfo field is set only when the reply holds a non-empty value, so a missing
     * RefreshToken or Uid leaves that field at its default. The object is then passed to the user
     * service and returned.
     */
    private ILoginService.UserInfo parseUserInfo(String serviceProvider, boolean isTourist, JSONObject response) {
        ILoginService.UserInfo userInfo = new ILoginService.UserInfo();

        String refreshToken = response.getString("RefreshToken");
        if (!TextUtils.isEmpty(refreshToken))
            userInfo.setRefreshToken(refreshToken);

        String token = response.getString("SessionToken");
        if (!TextUtils.isEmpty(token)) {
            // When no push service is found the getter returns null and the disconnect is skipped;
            // the new session token is stored either way.
            if (getPushService() != null)
                getPushService().disconnectPush();
            userInfo.setToken(token);
        }

        String uid = response.getString("Uid");
        if (!TextUtils.isEmpty(uid))
            userInfo.setUid(uid);

        userInfo.setServiceProvider(serviceProvider);
        userInfo.setIsTourist(isTourist);

        // Runs even when all three reply values were missing, with only serviceProvider and the
        // tourist flag filled.
        getUserService().updateUserInfo(userInfo);
        return userInfo;
    }

    @Override
    public ITask<JSONObject> requestUCenter(JSONObject params, String httpPath) {
        // Steps run in order: build the request, distribute it through the gateway, then check the
        // reply; a throw from checkUCenterResponse stops the chain before any user info is parsed.
        return Tasker.just(() -> buildGatewayRequest(params))
                .taskMap(getGatewayService()::distribute)
                .map(UCenterLoginHelper::checkUCenterResponse)
                .toTask();
    }

    private IGatewayService.GatewayRequestInfo buildGatewayRequest(JSONObject params) {
        IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
        requestInfo.servicePath = "usercenter";
        // Writes into the caller's own params object, so the JSONObject passed in gains a lang
        // key.
        params.put("lang", getPackageInnerService().getEngineLanguage());
        requestInfo.setBody(params.toJSONString());
        return requestInfo;
    }

    /**
     * Stat 0 is success; any other value throws with Info as the message and Stat as the code. A
     * body with no Stat reads as 0 through getIntValue and passes.
     */
    private static JSONObject checkUCenterResponse(IGatewayService.GatewayRespondInfo respondInfo) {
        JSONObject jsonObject = JSON.parseObject(respondInfo.body);
        int stat = jsonObject.getIntValue("Stat");
        String info = jsonObject.getString("Info");
        if (stat != 0) {
            throw new ILoginHelper.UserCenterException(info, stat);
        }
        return jsonObject;
    }
}
