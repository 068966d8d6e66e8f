/*
 * Logs users into user center 4.0 through the gateway and records the resulting credentials.
 * socialLogin and channelLogin each build a JSON body from the caller's uid and token under their
 * own key names, add the shared device and login fields, then pass it to loginUCenter with their
 * own path. loginUCenter sends it through requestUCenter, which wraps the body in a gateway
 * request and turns any non-zero response code into an exception. On success it reads user_token
 * and uid from the data object, stores whichever are present in the user service, and returns both
 * in a UserInfo.
 */
package com.dc.angry.inner.service.helper.edition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

/**
 * usercenter 4.0相关
 */
public class V4UserCenter extends AbsUserCenter {
    @Override
    public ITask<ILoginService.UserInfo> socialLogin(ISocialLoginService.UidAndToken uidAndToken) {
        return Tasker.just(() -> {
            JSONObject requestBody = new JSONObject();
            requestBody.put("social_token", uidAndToken.token);
            requestBody.put("social_uid", uidAndToken.uid);
            completeRequestBody(uidAndToken, requestBody);
            return requestBody;
        }).taskMap(requestBody -> loginUCenter(requestBody, "/usercenter/client/SocialLogin")).toTask();
    }

    /**
     * Adds the fields common to both login kinds; each caller first puts its own token and uid
     * keys, which none of these keys overwrite.
     */
    private void completeRequestBody(ISocialLoginService.UidAndToken uidAndToken, JSONObject requestBody) {
        requestBody.put("attach", uidAndToken.attach);
        requestBody.put("device_id", getDeviceService().getDcDeviceId());
        requestBody.put("login_type", uidAndToken.loginType);
        // OS name and version are joined with no separator, so an OS of A and a version of 9 give
        // A9.
        requestBody.put("device_os", getDeviceService().getDeviceOs() + getDeviceService().getOsVersion());
        requestBody.put("device_type", getDeviceService().getDeviceType());
    }

    @Override
    public ITask<ILoginService.UserInfo> channelLogin(ISocialLoginService.UidAndToken uidAndToken) {
        return Tasker.just(() -> {
            JSONObject requestBody = new JSONObject();
            requestBody.put("third_token", uidAndToken.token);
            requestBody.put("third_uid", uidAndToken.uid);
            completeRequestBody(uidAndToken, requestBody);
            return requestBody;
        }).taskMap(requestBody -> loginUCenter(requestBody, "/usercenter/client/ThirdLogin")).toTask();
    }

    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject jsonObject, String path) {
        return Tasker.from(requestUCenter(jsonObject, path))
                .map(json -> {
                    JSONObject data = json.getJSONObject("data");
                    String token = data.getString("user_token");
                    // The push connection is dropped and the stored token replaced only when the
                    // response carries a token; a missing token or uid leaves the stored value as
                    // it was but is still returned as null in UserInfo.
                    if (token != null) {
                        if (null != getPushService())
                            getPushService().disconnectPush();
                        getUserService().updateV4UserToken(token);

                    }
                    String uid = data.getString("uid");
                    if (uid != null)
                        getUserService().updateUserId(uid);
                    ILoginService.UserInfo userInfo = new ILoginService.UserInfo();
                    userInfo.setToken(token);
                    userInfo.setUid(uid);
                    return userInfo;
                }).toTask();
    }

    @Override
    public ITask<JSONObject> requestUCenter(JSONObject jsonObject, String path) {
        return Tasker.just(() -> {
            IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
            requestInfo.servicePath = "usercenter-v4";
            requestInfo.httpPath = path;
            requestInfo.setBody(jsonObject.toJSONString());
            return requestInfo;
        }).taskMap(getGatewayService()::distribute).map(providerResponse -> {
            JSONObject json = JSON.parseObject(providerResponse.body);
            int code = json.getIntValue("code");
            String info = json.getString("info");
            // Any non-zero code aborts the task with the server's info text and code, so
            // loginUCenter's mapping runs only for code 0.
            if (code != 0) {
                throw new ILoginHelper.UserCenterException(info, code);
            }
            return json;
        }).toTask();
    }
}
