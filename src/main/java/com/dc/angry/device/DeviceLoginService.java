/*
 * Logs a user in by device identity. login builds a request from the device service's ids, type
 * and OS, announces the start, and hands the request to the login helper's user-center call. It
 * then marks the returned user as a tourist from the "device" provider and announces the end.
 * logout and listener registration do nothing.
 */
package com.dc.angry.device;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

@ServiceProvider(value = ILoginService.class, extra = "device")
public class DeviceLoginService implements ILoginService {

    /**
     * Set by the generated provider's findings rather than in this class; login reads all three.
     */
    ILoginHelper mLoginHelper;
    IDeviceService mDeviceService;
    INotifyService mNotifyService;

    @Override
    public ITask<UserInfo> login() {
        return Tasker
                .just(() -> {
                    JSONObject object = new JSONObject();
                    object.put("ActionId", 10002);
                    object.put("DeviceId", mDeviceService.getEngineDeviceId());
                    object.put("DcDeviceId", mDeviceService.getDcDeviceId());
                    object.put("DeviceType", mDeviceService.getDeviceType());
                    object.put("DeviceOs", mDeviceService.getDeviceOs());
                    return object;
                })
                .map(object -> {
                    // The start notice is sent only after the request object has been built, so a
                    // failure while reading device data means no start notice is sent.
                    mNotifyService.notify("device_login_start", "DEVICE", null);
                    return object;
                })
                .taskMap(object -> mLoginHelper.loginUCenter(object, "", "device", true))
                .map(user -> {
                    user.setIsTourist(true);
                    user.setServiceProvider("device");
                    // The end notice follows the tagging of the user and is never sent on error;
                    // doOnErrorForLogin handles that path instead.
                    mNotifyService.notify("device_login_end", "DEVICE", null);
                    return user;
                })
                .doOnError(mLoginHelper::doOnErrorForLogin)
                .toTask();

    }

    @Override
    public void logout() {

    }

    @Override
    public Action0 registerUserStateListener(IUserStateListener listener) {
        // Returns null rather than a removal action, so callers get nothing to unregister with.
        return null;
    }

}
