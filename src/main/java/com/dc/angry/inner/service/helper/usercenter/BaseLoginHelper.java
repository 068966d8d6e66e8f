/*
 * Gives login helpers lazy access to the user, push, gateway, package and device services, each
 * looked up through ServiceFinderProxy by its getter. Subclasses implement the LoginStrategy
 * methods and reach these services only through the getters, so no lookup happens until a login
 * path first needs that service.
 */
package com.dc.angry.inner.service.helper.usercenter;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;

public abstract class BaseLoginHelper implements LoginStrategy {

    /**
     * Each field stays null until its getter runs; if findService returns null, the field stays
     * null and the next getter call looks it up again.
     */
    private IPackageInnerService mPackageInnerService;
    private IGatewayService mGatewayService;
    private IPushService mPushService;
    private IDeviceService mDeviceService;
    private IUserService mUserService;

    // Services are looked up on first use and cached afterwards.
    protected IUserService getUserService() {
        if (mUserService == null) mUserService = ServiceFinderProxy.findService(IUserService.class);
        return mUserService;
    }

    protected IPushService getPushService() {
        if (mPushService == null) mPushService = ServiceFinderProxy.findService(IPushService.class);
        return mPushService;
    }

    protected IGatewayService getGatewayService() {
        if (mGatewayService == null)
            mGatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        return mGatewayService;
    }

    protected IPackageInnerService getPackageInnerService() {
        if (mPackageInnerService == null)
            mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService.class);
        return mPackageInnerService;
    }

    protected IDeviceService getDeviceService() {
        if (mDeviceService == null)
            mDeviceService = ServiceFinderProxy.findService(IDeviceService.class);
        return mDeviceService;
    }
}
