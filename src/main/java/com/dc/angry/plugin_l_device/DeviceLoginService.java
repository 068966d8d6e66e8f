/*
 * Implements device-based login. login builds a request carrying a fixed action id and the
 * device's identifiers, then sends start and end notifications around ILoginHelper's user-center
 * login call. Errors go to the helper's shared login error handler, while logout and listener
 * registration do nothing here.
 */
package com.dc.angry.plugin_l_device;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

@ServiceProvider(value = ILoginService.class, extra = "device")
public class DeviceLoginService implements ILoginService
{

    /**
     * The provider class in the same package assigns these fields directly, so they must stay
     * non-private.
     */
    IDeviceService mDeviceService;
    ILoginHelper mLoginHelper;
    IUserService mUserService;
    INotifyService mNotifyService;
    @Override
    public ITask<UserInfo> login()
    {
        return Tasker.just(() -> {
            JSONObject extraParameter = new JSONObject();
            // ActionId 10002 is a fixed value sent with every device login request.
            extraParameter.put("ActionId", 10002);
            extraParameter.put("DeviceId",mDeviceService.getEngineDeviceId());
            extraParameter.put("DcDeviceId", mDeviceService.getDcDeviceId());
            extraParameter.put("DeviceType", mDeviceService.getDeviceType());
            extraParameter.put("DeviceOs", mDeviceService.getDeviceOs());
            return extraParameter;
        }).map(request -> {
            // The start notification is sent inside the chain, after the request is built and
            // before loginUCenter runs.
            mNotifyService.notify("device_login_start",
                                  "DEVICE", null);
            return request;
        }).taskMap(request -> mLoginHelper.loginUCenter(request, "", "device",true))
        .map(userInfo -> {
            mNotifyService.notify("device_login_end",
                                  "DEVICE", null);
            return userInfo;
        }).doOnError(mLoginHelper::doOnErrorForLogin)
                .toTask();
    }

    @Override
    public void logout()
    {

    }

    @Override
    public Action0 registerUserStateListener(IUserStateListener listener)
    {
        return null;
    }
}
