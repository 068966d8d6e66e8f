/*
 * Listens for Android connectivity broadcasts and tells the gateway inner service whether the
 * network dropped or came back. start ties the receiver to the activity lifecycle: it is
 * registered when OnCreate is dispatched and unregistered on OnDestroy, so broadcasts arrive only
 * between those events. Both services are looked up on first use and then cached.
 */
package com.dc.angry.gateway.beeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.utils.common.NetworkUtils;

/**
 * 接入 Android 侧网络异常和恢复检测能力，将断网和恢复通知给网关内部服务
 */
public class NetworkStatusDetector extends BroadcastReceiver {

    private IAndroidService mAndroidService;
    private IGatewayInnerService mGatewayInnerService;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The state is read from NetworkUtils rather than from the intent's extras, so every
            // connectivity broadcast maps to exactly one of the two calls.
            if (!NetworkUtils.isConnected()) {
                gatewayInnerService().onNetworkDisconnect();
            } else {
                gatewayInnerService().onNetworkConnected();
            }
        }
    }

    /**
     * 启动网络监听
     */
    public void start() {
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, a -> {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is this object itself, so the same instance is what unregisterReceiver
            // gets later.
            getAndroidService().getActivity().registerReceiver(this, intentFilter);
        });

        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnDestroy, a -> {
            getAndroidService().getActivity().unregisterReceiver(this);
        });
    }

    private IAndroidService getAndroidService() {
        if (mAndroidService == null) {
            mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        }
        return mAndroidService;
    }

    private IGatewayInnerService gatewayInnerService() {
        if (mGatewayInnerService == null) {
            mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        }
        return mGatewayInnerService;
    }

}
