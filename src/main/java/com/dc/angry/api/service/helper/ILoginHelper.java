/*
 * Declares login helpers that return tasks: two mappers that turn a Throwable into a task,
 * user-center login and raw requests that take JSON and an api name, a third-party uid-and-token
 * login, an auth-info upload, and an exception that carries info text and a code.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

public interface ILoginHelper {

    <T> ITask<T> doOnErrorForAccount(Throwable it);

    ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable it);

    boolean isV4UserCenter();

    ITask<ILoginService.UserInfo> loginUCenter(JSONObject data, String api, String plugin, boolean isV4);

    ITask<JSONObject> requestUCenter(JSONObject data, String api);

    ITask<ILoginService.UserInfo> thirdPartTokenLogin(ISocialLoginService.UidAndToken data, String opLogin, boolean isV4);

    ITask<String> uploadAuthInfo(JSONObject data);

    /**
     * It is unchecked, so it passes through task callbacks without a throws clause. Both fields
     * are set once, and code may be null because it is boxed.
     */
    class UserCenterException extends RuntimeException implements IBusinessException {

        private String info;
        private Integer code;

        public UserCenterException(String info, Integer code) {
            this.info = info;
            this.code = code;
        }

        public String getInfo() {
            return info;
        }

        public Integer getCode() {
            return code;
        }

    }

}
