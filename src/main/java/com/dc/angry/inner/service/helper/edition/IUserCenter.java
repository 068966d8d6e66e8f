/*
 * Contract for user-center login, in which channel and social logins build a request, loginUCenter
 * turns the reply into UserInfo and requestUCenter makes the raw call and returns the response
 * JSON.
 */
package com.dc.angry.inner.service.helper.edition;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.ITask;

public interface IUserCenter {
    ITask<JSONObject> requestUCenter(JSONObject requestBody, String servicePath);

    ITask<ILoginService.UserInfo> loginUCenter(JSONObject requestBody, String servicePath);

    ITask<ILoginService.UserInfo> channelLogin(ISocialLoginService.UidAndToken info);

    ITask<ILoginService.UserInfo> socialLogin(ISocialLoginService.UidAndToken info);
}
