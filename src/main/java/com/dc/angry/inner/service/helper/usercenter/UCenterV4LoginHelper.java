/*
 * Logs a user in to the v4 user-center service through the gateway, sending social and third-party
 * logins to separate HTTP paths. Each login builds a snake_case JSON body with device fields, and
 * loginUCenter sends it through requestUCenter. parseUserInfo then reads the reply's data object,
 * choosing its keys by the path used. requestUCenter targets the "usercenter-v4" service path with
 * the given httpPath and throws UserCenterException when the reply's code is not zero. The
 * resulting UserInfo is saved through the user service and returned.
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

public class UCenterV4LoginHelper extends BaseLoginHelper {

    /**
     * These paths also act as the switch in parseUserInfo: only an exact match on LOGIN_THIRD_URL
     * selects the third-party reply keys.
     */
    private static final String LOGIN_THIRD_URL = "/usercenter/client/ThirdLogin";
    private static final String LOGIN_SOCIAL_URL = "/usercenter/client/SocialLogin";

    @Override
    public ITask<ILoginService.UserInfo> loginWithSocial(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean firstLogin) {
        // firstLogin is forwarded into the isTourist argument of loginUCenter, so it becomes the
        // UserInfo tourist flag.
        return Tasker.just(() -> this.buildSocialParams(uidAndToken))
                .taskMap(params -> requestSocialLogin(serviceProvider, firstLogin, params))
                .toTask();
    }

    private JSONObject buildSocialParams(ISocialLoginService.UidAndToken uidAndToken) {
        JSONObject params = new JSONObject();
        // Social bodies send social_token and social_uid, while third-party bodies send
        // third_token and third_uid; the rest is shared.
        params.put("social_token", uidAndToken.token);
        params.put("social_uid", uidAndToken.uid);

        fillDeviceParams(uidAndToken, params);
        return params;
    }

    private ITask requestSocialLogin(String serviceProvider, boolean firstLogin, JSONObject params) {
        return this.loginUCenter(params, LOGIN_SOCIAL_URL, serviceProvider, firstLogin);
    }

    /**
     * device_os joins OS name and version with no separator, for example "Android" and "11" become
     * "Android11". device_id sends only the Dc device id, and login_type uses getLoginType(false).
     */
    private void fillDeviceParams(ISocialLoginService.UidAndToken uidAndToken, JSONObject params) {
        params.put("attach", uidAndToken.attach);
        params.put("device_id", getDeviceService().getDcDeviceId());
        params.put("login_type", uidAndToken.getLoginType(false));
        params.put("device_os", getDeviceService().getDeviceOs() + getDeviceService().getOsVersion());
        params.put("device_type", getDeviceService().getDeviceType());
    }

    @Override
    public ITask<ILoginService.UserInfo> loginWithThird(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean firstLogin) {
        return Tasker.just(() -> this.buildThirdParams(uidAndToken))
                .taskMap(params -> requestThirdLogin(serviceProvider, firstLogin, params))
                .toTask();
    }

    private JSONObject buildThirdParams(ISocialLoginService.UidAndToken uidAndToken) {
        JSONObject params = new JSONObject();
        params.put("third_token", uidAndToken.token);
        params.put("third_uid", uidAndToken.uid);

        fillDeviceParams(uidAndToken, params);
        return params;
    }

    private ITask requestThirdLogin(String serviceProvider, boolean firstLogin, JSONObject params) {
        return this.loginUCenter(params, LOGIN_THIRD_URL, serviceProvider, firstLogin);
    }

    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject params, String httpPath, String serviceProvider, boolean isTourist) {
        return Tasker.from(requestUCenter(params, httpPath))
                .map(body -> this.parseUserInfo(httpPath, serviceProvider, isTourist, body))
                .toTask();
    }

    /**
     * Any httpPath other than LOGIN_THIRD_URL, including LOGIN_SOCIAL_URL, reads refresh_token,
     * longe_token and account from data. Each value is applied only when non-empty.
     */
    private ILoginService.UserInfo parseUserInfo(String httpPath, String serviceProvider, boolean isTourist, JSONObject body) {
        ILoginService.UserInfo userInfo = new ILoginService.UserInfo();
        String refreshToken, token, uid;
        JSONObject jsonObject = body.getJSONObject("data");
        // Third-party login responses carry no refresh token.
        if (LOGIN_THIRD_URL.equals(httpPath)) {
            // A null refresh token fails the isEmpty check below, so setRefreshToken is never
            // called for third-party logins.
            refreshToken = null;
            token = jsonObject.getString("user_token");
            uid = jsonObject.getString("uid");
        } else {
            refreshToken = jsonObject.getString("refresh_token");
            token = jsonObject.getString("longe_token");
            uid = jsonObject.getString("account");
        }
        if (!TextUtils.isEmpty(refreshToken))
            userInfo.setRefreshToken(refreshToken);

        if (!TextUtils.isEmpty(token)) {
            // When a non-empty token arrives, push is disconnected first if a push service was
            // found, and then the token is stored.
            if (getPushService() != null)
                getPushService().disconnectPush();
            userInfo.setToken(token);
        }

        if (!TextUtils.isEmpty(uid))
            userInfo.setUid(uid);

        userInfo.setServiceProvider(serviceProvider);
        userInfo.setIsTourist(isTourist);
        // Called even when no token or uid was found, so the user service may receive a UserInfo
        // with only provider and tourist flag set.
        getUserService().updateUserInfo(userInfo);
        return userInfo;
    }

    @Override
    public ITask<JSONObject> requestUCenter(JSONObject params, String httpPath) {
        // Builds the request, distributes it through the gateway, then checks the reply, in that
        // order; a nonzero code throws before parseUserInfo runs.
        return Tasker.just(() -> buildGatewayRequest(httpPath, params))
                .taskMap(getGatewayService()::distribute)
                .map(UCenterV4LoginHelper::checkUCenterResponse)
                .toTask();
    }

    /**
     * Unlike UCenterLoginHelper, this leaves params unchanged and adds no language, and it routes
     * by both servicePath and httpPath.
     */
    private static IGatewayService.GatewayRequestInfo buildGatewayRequest(String httpPath, JSONObject params) {
        IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
        requestInfo.servicePath = "usercenter-v4";
        requestInfo.httpPath = httpPath;
        requestInfo.setBody(params.toJSONString());
        return requestInfo;
    }

    /**
     * code 0 is success; any other value throws with info as the message. A reply missing code
     * reads as 0 through getIntValue and passes.
     */
    private static JSONObject checkUCenterResponse(IGatewayService.GatewayRespondInfo respondInfo) {
        JSONObject jsonObject = JSON.parseObject(respondInfo.body);
        int code = jsonObject.getIntValue("code");
        String info = jsonObject.getString("info");
        if (code != 0) {
            throw new ILoginHelper.UserCenterException(info, code);
        }
        return jsonObject;
    }
}
