/*
 * Performs social and channel logins against the user center. Each login builds a body with an
 * ActionId and token, adds device fields and a mapped uid type, then passes it to loginUCenter,
 * which calls requestUCenter. requestUCenter adds the engine language, sends the body to the
 * "usercenter" gateway path and throws UserCenterException when Stat is non-zero. On success
 * loginUCenter stores any returned refresh token, session token and uid in the user service and
 * returns the token and uid as UserInfo.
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

public class V3UserCenter extends AbsUserCenter{

    /**
     * Differs from channelLogin only in its ActionId and in sending the token as SocialToken
     * rather than ThirdToken; both pass an empty service path.
     */
    @Override
    public ITask<ILoginService.UserInfo> socialLogin(ISocialLoginService.UidAndToken info) {
        return Tasker.just(() -> {
            JSONObject body = new JSONObject();
            body.put("ActionId", 10003);
            body.put("SocialToken", info.token);
            completeRequestBody(info, body);
            return body;
        }).taskMap(body -> loginUCenter(body, "")).toTask();
    }

    /**
     * Writes the device identifiers, the third-party uid, its mapped type and the attach data into
     * the given body in place.
     */
    private void completeRequestBody(ISocialLoginService.UidAndToken info, JSONObject body) {
        body.put("DeviceId", getDeviceService().getEngineDeviceId());
        body.put("DcDeviceId", getDeviceService().getDcDeviceId());
        body.put("DeviceType", getDeviceService().getDeviceType());
        body.put("DeviceOs", getDeviceService().getDeviceOs());
        body.put("UidType", compatOldUidType(info.loginType));
        body.put("ThirdUid", info.uid);
        body.put("Attach", info.attach);
    }

    // Maps numeric login types to the user center's legacy uid types
    private String compatOldUidType(String uidType){
        // Codes with no mapping fall through both switches and come back unchanged; e.g. "101"
        // becomes its listed name, "118" becomes "7" just as "110" does, and "999" stays "999".
        switch (uidType){
            case "110":
                uidType = "7";
                break;
            case "101":
                uidType = "facebook";
                break;
            case "102":
                uidType = "twitter";
                break;
            case "103":
                uidType = "vkontakte";
                break;
            case "104":
                uidType = "apple";
                break;
            case "105":
                uidType = "google";
                break;
            case "106":
                uidType = "huawei";
                break;
            default:
                // The inner switch only sees codes the outer one does not list, so together they
                // act as one lookup table.
                switch (uidType){

                    case "118":
                        uidType = "7";
                    break;
                    case "111":
                        uidType = "21";
                        break;
                    case "112":
                        uidType = "17";
                        break;
                    case "113":
                        uidType = "38";
                        break;
                    case "114":
                        uidType = "37";
                        break;
                    case "115":
                        uidType = "24";
                        break;
                    case "116":
                        uidType = "11";
                        break;
                    case "117":
                        uidType = "27";
                        break;
                    case "119":
                        uidType = "5";
                        break;
                    case "120":
                        uidType = "8";
                        break;
                    case "121":
                        uidType = "ap";
                        break;
                    case "109":
                        uidType = "20";
                        break;
                    case "108":
                        uidType = "15";
                        break;
                    case "107":
                        uidType = "13";
                        break;
                    default:
                        break;
                }
                break;
        }
        return uidType;
    }

    /**
     * 第三方账号登录
     */
    @Override
    public ITask<ILoginService.UserInfo> channelLogin(ISocialLoginService.UidAndToken info) {
        return Tasker.just(() -> {
            JSONObject body = new JSONObject();
            body.put("ActionId", 10000);
            body.put("ThirdToken", info.token);
            completeRequestBody(info, body);
            return body;
        }).taskMap(body -> loginUCenter(body, "")).toTask();
    }

    /**
     * 访问登录服务
     */
    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject body, String servicePath) {
        // Each reply field is applied on its own, so a missing one leaves the stored value as it
        // was and puts null into the returned UserInfo.
        return Tasker.from(requestUCenter(body, servicePath))
                .map(data -> {
                    String refreshToken = data.getString("RefreshToken");
                    if(refreshToken != null){
                        getUserService().updateRefreshToken(refreshToken);
                    }
                    String sessionToken = data.getString("SessionToken");
                    if(sessionToken != null){
                        // When a session token arrives, push is disconnected, if a push service
                        // exists, before the new token is stored.
                        if (getPushService() != null)
                            getPushService().disconnectPush();
                        getUserService().updateV3UserToken(sessionToken);
                    }
                    String uid = data.getString("Uid");
                    if(uid != null){
                        getUserService().updateUserId(uid);
                    }
                    ILoginService.UserInfo userInfo = new ILoginService.UserInfo();
                    userInfo.setToken(sessionToken);
                    userInfo.setUid(uid);
                    return userInfo;
                }).toTask();
    }

    @Override
    public ITask<JSONObject> requestUCenter(JSONObject body, String servicePath) {
        return Tasker.just(() -> {
            IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
            request.servicePath = "usercenter";
            // The lang field is written into the caller's body object itself before it is
            // serialized.
            body.put("lang", getPackageInnerService().getEngineLanguage());
            request.setBody(body.toJSONString());
            return request;
        }).taskMap(getGatewayService()::distribute)
                .map(respond -> {
                    // The raw response body is parsed directly; a Stat of 0 returns the whole body
                    // with its tokens and Uid at top level, and any other Stat throws
                    // UserCenterException carrying the Info text and that Stat.
                    final JSONObject respBody = JSON.parseObject(respond.body);
                    final int stat = respBody.getIntValue("Stat");
                    final String infoMsg = respBody.getString("Info");
                    if(stat != 0){
                        throw new ILoginHelper.UserCenterException(infoMsg, stat);
                    }
                    return respBody;
                }).toTask();
    }
}
