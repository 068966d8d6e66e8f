/*
 * Turns system connectivity broadcasts into gateway connect and disconnect calls. start ties the
 * receiver to the activity lifecycle: it is registered on create and unregistered on destroy, so
 * broadcasts arrive only while the activity exists. Both services it uses are looked up once and
 * cached.
 */
package com.dc.angry.gateway.connection;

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

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored. Each connectivity broadcast checks the current connection
        // state instead of reading the intent extras.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (!NetworkUtils.isConnected()) {
                getGatewayInnerService().onNetworkDisconnect();
            } else {
                getGatewayInnerService().onNetworkConnected();
            }
        }
    }

    public void start() {
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, this::registerOnActivity);
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnDestroy, this::unregisterFromActivity);
    }

    private void registerOnActivity(Object[] vars) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens only for CONNECTIVITY_ACTION; each registration on a create event pairs with the
        // unregister on destroy.
        getAndroidService().getActivity().registerReceiver(this, filter);
    }

    private void unregisterFromActivity(Object[] vars) {
        // unregisterReceiver throws IllegalArgumentException if this receiver is not currently
        // registered, so each destroy must follow a matching create.
        getAndroidService().getActivity().unregisterReceiver(this);
    }

    private IAndroidService androidService;

    private IAndroidService getAndroidService() {
        if (androidService == null) {
            androidService = ServiceFinderProxy.findService(IAndroidService.class);
        }
        return androidService;
    }

    private IGatewayInnerService gatewayInnerService;

    private IGatewayInnerService getGatewayInnerService() {
        if (gatewayInnerService == null) {
            gatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        }
        return gatewayInnerService;
    }
}
