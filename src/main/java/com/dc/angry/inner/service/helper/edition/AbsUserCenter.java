/*
 * Base for user-center implementations that fetches each service from ServiceFinderProxy on first
 * use and caches it in a private field, so subclasses reach services only through these getters. A
 * lookup that returns null is not cached and is tried again on the next call.
 */
package com.dc.angry.inner.service.helper.edition;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;

public abstract class AbsUserCenter implements IUserCenter{
    /**
     * Each field stays null until its getter first finds the service.
     */
    private IUserService mUserService;
    private IDeviceService mDeviceService;
    private IPushService mPushService;
    private IGatewayService mGatewayService;
    private IPackageInnerService mPackageInnerService;

    protected IUserService getUserService(){
        if (mUserService == null){
            mUserService = ServiceFinderProxy.findService(IUserService.class);
        }
        return mUserService;
    }

    protected IPushService getPushService(){
        if (mPushService == null){
            mPushService = ServiceFinderProxy.findService(IPushService.class);
        }
        return mPushService;
    }

    protected IGatewayService getGatewayService(){
        if (mGatewayService == null){
            mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        }
        return mGatewayService;
    }

    protected IPackageInnerService getPackageInnerService() {
        if (mPackageInnerService == null){
            mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService.class);
        }
        return mPackageInnerService;
    }

    protected IDeviceService getDeviceService(){
        if (mDeviceService == null){
            mDeviceService = ServiceFinderProxy.findService(IDeviceService.class);
        }
        return mDeviceService;
    }
}
