/*
 * Routes login and user-center calls to one of two user-center editions chosen from the load-time
 * config. It also turns errors from the gateway, the user center and social login into the login
 * or account exception families. onServiceLoad must run first: it reads both flags and builds
 * mUserCenter, and the login and request calls forward to that object. uploadAuthInfo copies the
 * caller's auth fields into a gateway request on the usercenter path, adds an action id and the
 * current user id, and fails with UserCenterException when the reply's Stat is non-zero.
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
import com.dc.angry.inner.service.helper.edition.IUserCenter;
import com.dc.angry.inner.service.helper.edition.V3UserCenter;
import com.dc.angry.inner.service.helper.edition.V4UserCenter;
import com.dc.angry.utils.common.ConvertUtils;

import java.util.Iterator;
import java.util.Map;

@ServiceProvider(ILoginHelper.class)
class LoginHelper implements ILoginHelper, IServiceLifecycle<JSONObject> {
    IAccountService mAccountService;
    IUserService mUserService;
    IGatewayService mGatewayService;
    IDeviceService mDeviceService;
    IPackageInnerService mPackageInnerService;
    IPushService mPushService;

    /**
     * Assigned only in onServiceLoad and null before it, so loginUCenter, requestUCenter and
     * thirdPartTokenLogin all depend on load having run.
     */
    private IUserCenter mUserCenter;
    private boolean mSocialLoginInBindMode;
    private boolean mEnableUserCenterV4;

    @Override
    public void onServiceLoad(JSONObject configs) {
        // Each flag is read as a Boolean from the config and converted before storage; a missing
        // key yields a null Boolean going into the conversion.
        mSocialLoginInBindMode = ConvertUtils.B2b(configs.getBoolean("login_bind_mode"));
        mEnableUserCenterV4 = ConvertUtils.B2b(configs.getBoolean("enable_user_center_v4"));
        // The V4 flag alone picks the edition; bind mode only matters later, on the V3 path of
        // thirdPartTokenLogin.
        if (mEnableUserCenterV4) {
            mUserCenter = new V4UserCenter();
        } else {
            mUserCenter = new V3UserCenter();
        }
    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public ITask<ILoginService.UserInfo> loginUCenter(JSONObject args, String roleId) {
        return mUserCenter.loginUCenter(args, roleId);
    }

    @Override
    public ITask<JSONObject> requestUCenter(JSONObject args, String roleId) {
        return mUserCenter.requestUCenter(args, roleId);
    }

    @Override
    public ITask<ILoginService.UserInfo> thirdPartTokenLogin(ISocialLoginService.UidAndToken uidAndToken) {
        // Under V4, channelLogin is used whatever bind mode says. Under V3, bind mode selects
        // socialLogin and otherwise channelLogin.
        if (mEnableUserCenterV4) {
            return mUserCenter.channelLogin(uidAndToken);
        }
        if (mSocialLoginInBindMode) {
            return mUserCenter.socialLogin(uidAndToken);
        } else {
            return mUserCenter.channelLogin(uidAndToken);
        }
    }

    @Override
    public boolean isV4UserCenter() {
        return mEnableUserCenterV4;
    }

    @Override
    public ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable err) {
        // Starts as LOGIN_UNKNOWN so a throwable matching none of the branches below is still
        // wrapped; a LoginEx is returned as the error unchanged.
        ILoginService.LoginEx loginEx = ILoginService.LoginExFactory.LOGIN_UNKNOWN.create(err);
        if (err instanceof ILoginService.LoginEx) {
            return Tasker.error(err);
        } else if (err instanceof IGatewayService.GatewayEx) {
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) err;
            // Example: a GatewayEx with code SG_GATEWAY_IP_BANNED becomes LOGIN_GATEWAY_IP_BANNED
            // built from the gateway error; any code other than the two listed becomes
            // LOGIN_GATEWAY_ERROR.
            switch (gatewayEx.getCode()) {
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_DISCONNECT.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_IP_BANNED.create(gatewayEx);
                    break;
                default:
                    loginEx = ILoginService.LoginExFactory.LOGIN_GATEWAY_ERROR.create(gatewayEx);
            }
        } else if (err instanceof UserCenterException) {
            // Passes null as the first argument and carries over the user-center code and info, as
            // raised by uploadAuthInfo when Stat is non-zero.
            loginEx = ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR.create(null, ((UserCenterException) err).getCode(),
                    ((UserCenterException) err).getInfo());
        } else if (err instanceof ISocialLoginService.SocialEx) {
            int code = ((ISocialLoginService.SocialEx) err).getCode();
            // Only social code 105002 maps to the cancel variant; every other social code maps to
            // LOGIN_THIRD_ERROR.
            if (code == 105002) {
                loginEx = ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL.create(err);
            }
            else {
                loginEx = ILoginService.LoginExFactory.LOGIN_THIRD_ERROR.create(err);
            }
        }

        return Tasker.error(loginEx);
    }

    @Override
    public <T> ITask<T> doOnErrorForAccount(Throwable err) {
        // Same mapping as doOnErrorForLogin but into the account family, with one extra gateway
        // case: SG_GATEWAY_TOKEN_ERROR becomes ACCOUNT_TOKEN_ERROR. The type parameter lets it
        // serve as the error path of an account task of any result type.
        IAccountService.AccountEx accountEx = IAccountService.AccountExFactory.ACCOUNT_UNKNOWN.create(err);
        if (err instanceof IAccountService.AccountEx) {
            return Tasker.error(err);
        } else if (err instanceof IGatewayService.GatewayEx) {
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
                    accountEx = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_ERROR.create(gatewayEx);
            }
        } else if (err instanceof UserCenterException) {
            accountEx = IAccountService.AccountExFactory.ACCOUNT_UCENTER_ERROR.create(null, ((UserCenterException) err).getCode(),
                    ((UserCenterException) err).getInfo());
        } else if (err instanceof ISocialLoginService.SocialEx) {
            int code = ((ISocialLoginService.SocialEx) err).getCode();
            if (code == 105002) {
                accountEx = IAccountService.AccountExFactory.ACCOUNT_THIRD_CANCEL.create(err);
            }
            else {
                accountEx = IAccountService.AccountExFactory.ACCOUNT_THIRD_ERROR.create(err);
            }
        }
        return Tasker.error(accountEx);
    }

    @Override
    public ITask<String> uploadAuthInfo(JSONObject authInfo) {
        return Tasker.just(() -> {
            IGatewayService.GatewayRequestInfo gatewayRequestInfo = new IGatewayService.GatewayRequestInfo();
            gatewayRequestInfo.servicePath = "usercenter";
            JSONObject bodyObj = new JSONObject();
            // Caller keys are copied first, so the ActionId and Uid put afterwards replace any
            // same-named keys in authInfo.
            Iterator<Map.Entry<String, Object>> iterator = authInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                bodyObj.put(entry.getKey(), entry.getValue());
            }
            bodyObj.put("ActionId", 1209);
            bodyObj.put("Uid", mUserService.getUserId());
            gatewayRequestInfo.setBody(bodyObj.toJSONString());
            return gatewayRequestInfo;
        })
                .taskMap(mGatewayService::distribute)
                .map((respondInfo) -> {
                    // Stat 0 returns the raw body string. Any other value, for example 3, throws
                    // UserCenterException carrying Info and 3, which the error mappers above turn
                    // into a UCENTER error.
                    JSONObject response = JSON.parseObject(respondInfo.body);
                    int stat = response.getIntValue("Stat");
                    String info = response.getString("Info");
                    if (stat != 0) {
                        throw new UserCenterException(info, stat);
                    }
                    return respondInfo.body;
                })
                .toTask();
    }
}
