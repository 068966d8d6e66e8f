/*
 * Routes login and user-center requests to one of two strategy objects chosen from the service
 * initializer, and converts raw failures into login or account exceptions. onServiceLoad must run
 * before the delegating methods, because it reads both flags and creates the strategy that
 * loginUCenter, requestUCenter and thirdPartTokenLogin call. uploadAuthInfo sends the caller's
 * fields, plus an action id and the current user id, through the gateway. It raises
 * UserCenterException when the reply's Stat is non-zero.
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.helper.usercenter.LoginStrategy;
import com.dc.angry.inner.service.helper.usercenter.UCenterLoginHelper;
import com.dc.angry.inner.service.helper.usercenter.UCenterV4LoginHelper;
import com.dc.angry.utils.common.ConvertUtils;

import java.util.Map;

@ServiceProvider(ILoginHelper.class)
class LoginHelperImpl implements IServiceLifecycle<JSONObject>,ILoginHelper {


    IPackageInnerService packageInnerService;
    IGatewayService gatewayService;
    IAccountService accountService;
    IPushService pushService;
    /**
     * Picks social over third-party login in thirdPartTokenLogin, but only when v4 is off.
     */
    private boolean loginBindMode;
    private LoginStrategy userCenterStrategy;
    /**
     * Set once in onServiceLoad; the legacy migrator also reads it to skip its login stage.
     */
    private boolean v4UserCenter;

    IDeviceService mDeviceService;

    IUserService mUserService;

    @Override
    public void onServiceLoad(JSONObject initializer) {
        // Both flags are read only here; later changes to the initializer have no effect.
        loginBindMode = ConvertUtils.B2b(initializer.getBoolean("login_bind_mode"));
        v4UserCenter = ConvertUtils.B2b(initializer.getBoolean("enable_user_center_v4"));

        if (v4UserCenter){
            userCenterStrategy = new UCenterV4LoginHelper();
        }else {
            userCenterStrategy = new UCenterLoginHelper();
        }
    }

    /**
     * @param loginInfo  登录信息
     */
    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject loginInfo, String platformType, String loginType, boolean createNew) {
        return userCenterStrategy.loginUCenter(loginInfo,platformType,loginType,createNew);
    }

    /**
     * 发送请求到user_center
     *
     * @param request 网络请求包内容
     * @return UserCenter返回包内容
     */
    @Override
    public ITask<JSONObject> requestUCenter(JSONObject request, String apiName) {
        return userCenterStrategy.requestUCenter(request,apiName);
    }

    @Override
    public ITask<ILoginService.UserInfo> thirdPartTokenLogin(ISocialLoginService.UidAndToken uidAndToken, String attach, boolean createNew) {
        // With v4 the bind mode is ignored. Both the v4 case and the non-bind case use
        // loginWithThird, and only the older strategy in bind mode uses loginWithSocial.
        if (v4UserCenter){
            return userCenterStrategy.loginWithThird(uidAndToken,attach,createNew);
        }else if (loginBindMode){
            return userCenterStrategy.loginWithSocial(uidAndToken,attach,createNew);
        }else {
            return userCenterStrategy.loginWithThird(uidAndToken,attach,createNew);
        }
    }

    @Override
    public boolean isV4UserCenter() {
        return v4UserCenter;
    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceUnload() {

    }

    /**
     * Maps any login failure to a LoginEx. Errors that already are LoginEx pass through unchanged,
     * and anything unmatched ends as LOGIN_UNKNOWN wrapping the error itself.
     */
    @Override
    public ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable err) {

        ILoginService.LoginEx loginEx = ILoginService.LoginExFactory.LOGIN_UNKNOWN.create(err);

        // Checked first, so an error that is already a LoginEx is passed on as is rather than
        // wrapped a second time.
        if (err instanceof ILoginService.LoginEx){
            return Tasker.error(err);
        }else if (err instanceof IGatewayService.GatewayEx){
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) err;
            // Two gateway codes get their own login errors; every other code becomes
            // LOGIN_GATEWAY_ERROR.
            switch (gatewayEx.getCode()) {
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_DISCONNECT.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_IP_BANNED.create(gatewayEx);
                    break;
                default:
                    //错误码
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_ERROR.create(gatewayEx);
                    break;

            }
            //gateway 错误
        }else if (err instanceof  ILoginHelper.UserCenterException){
            // Keeps the user-center code and info, passing null as the first argument rather than
            // the original error.
            ILoginHelper.UserCenterException userCenterException = (ILoginHelper.UserCenterException) err;
            //usercenter 错误
            loginEx = ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR.create(null,userCenterException.getCode(),userCenterException.getInfo());
        }else if (err instanceof ISocialLoginService.SocialEx){
            //播放渠道错误
            //用户取消
            if (((ISocialLoginService.SocialEx) err).getCode() == 105002){
                loginEx = ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL.create(err);
            }else {
                // Any social code other than 105002 becomes LOGIN_THIRD_ERROR.
                loginEx = ILoginService.LoginExFactory.LOGIN_THIRD_ERROR.create(err);
            }
        }

        return Tasker.error(loginEx);

    }

    /**
     * Same mapping as doOnErrorForLogin but into AccountEx, with one extra gateway case:
     * SG_GATEWAY_TOKEN_ERROR becomes ACCOUNT_TOKEN_ERROR. The generic type lets it serve as the
     * error handler of any account task.
     */
    @Override
    public  <T> ITask<T> doOnErrorForAccount(Throwable err) {

        IAccountService.AccountEx accountEx = IAccountService.AccountExFactory.ACCOUNT_UNKNOWN.create(err);

        if (err instanceof IAccountService.AccountEx){
            return Tasker.error(err);
        }else if (err instanceof IGatewayService.GatewayEx){
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) err;
            switch (gatewayEx.getCode()) {
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    accountEx = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_DISCONNECT.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                    accountEx = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_IP_BANNED.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_TOKEN_ERROR:
                    accountEx = IAccountService.AccountExFactory.ACCOUNT_TOKEN_ERROR.create(gatewayEx);
                    break;
                default:
                    //错误码
                    accountEx = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_ERROR.create(gatewayEx);
                    break;

            }
            //gateway 错误
        }else if (err instanceof  ILoginHelper.UserCenterException){
            ILoginHelper.UserCenterException userCenterException = (ILoginHelper.UserCenterException) err;
            //usercenter 错误
            accountEx = IAccountService.AccountExFactory.ACCOUNT_UCENTER_ERROR.create(null,userCenterException.getCode(),userCenterException.getInfo());

        }else if (err instanceof ISocialLoginService.SocialEx){
            //播放渠道错误

            //用户取消
            if (((ISocialLoginService.SocialEx) err).getCode() == 105002){
                accountEx = IAccountService.AccountExFactory.ACCOUNT_THIRD_CANCEL.create(err);
            }else {
                accountEx = IAccountService.AccountExFactory.ACCOUNT_THIRD_ERROR.create(err);
            }
        }

        return Tasker.error(accountEx);

    }


    /**
     * 上传登录信息
     */
    @Override
    public ITask<String> uploadAuthInfo(JSONObject authInfo) {
        // Builds the request inside the task, sends it through the gateway and checks the reply.
        // Gateway failures are not mapped here.
        return Tasker.just(() -> buildUploadRequest(authInfo))
                .taskMap(gatewayService::distribute)
                .map(LoginHelperImpl::parseUploadResponse)
                .toTask();


    }

    private IGatewayService.GatewayRequestInfo buildUploadRequest(JSONObject authInfo) {
        IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
        request.servicePath = "usercenter";
        JSONObject body = new JSONObject();
        // Caller fields are copied first, so the ActionId and Uid put afterwards override any
        // fields of the same name in authInfo.
        for (Map.Entry<String, Object> entry : authInfo.entrySet()){
            body.put(entry.getKey(),entry.getValue());
        }
        body.put("ActionId", 1209);
        body.put("Uid", mUserService.getUserId());
        request.setBody(body.toJSONString());
        return request;
    }
    /**
     * Returns the raw body text when Stat is 0, and a missing Stat also reads as 0 through
     * getIntValue. For example, {"Stat":3,"Info":"x"} throws UserCenterException with info "x" and
     * code 3.
     */
    private static String parseUploadResponse(IGatewayService.GatewayRespondInfo respondInfo) {
        JSONObject respondBody = JSON.parseObject(respondInfo.body);
        int stat = respondBody.getIntValue("Stat");
        String info = respondBody.getString("Info");
        if (stat != 0) {
            throw new UserCenterException(info, stat);
        }
        return respondInfo.body;
    }
}
