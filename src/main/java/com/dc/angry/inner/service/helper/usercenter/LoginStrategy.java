/*
 * Declares the asynchronous user-center operations a login helper offers; each returns an ITask
 * that later yields either user info or the raw JSON reply.
 */
package com.dc.angry.inner.service.helper.usercenter;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.ITask;

public interface LoginStrategy {

    ITask<ILoginService.UserInfo> loginWithSocial(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean firstLogin);

    ITask<ILoginService.UserInfo> loginWithThird(ISocialLoginService.UidAndToken uidAndToken, String serviceProvider, boolean isTourist);

    /**
     * In both helpers shown, the social and third-party logins build their params and then
     * delegate here.
     */
    ITask<ILoginService.UserInfo> loginUCenter(JSONObject params, String httpPath, String serviceProvider, boolean isTourist);

    ITask<JSONObject> requestUCenter(JSONObject params, String httpPath);
}
