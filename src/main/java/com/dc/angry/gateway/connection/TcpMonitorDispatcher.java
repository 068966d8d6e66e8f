/*
 * Keeps a set of TCP monitors and passes connected and disconnected events to each of them,
 * logging every callback.
 */
package com.dc.angry.gateway.connection;

import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;

public class TcpMonitorDispatcher {

    /**
     * Being a HashSet, a monitor added twice is notified once, and the order of notification is
     * not fixed.
     */
    private Set<IGatewayTcpMonitor> monitors = new HashSet<>();

    public void addMonitor(IGatewayTcpMonitor cb) {
        monitors.add(cb);
    }

    public void removeMonitor(IGatewayTcpMonitor cb) {
        monitors.remove(cb);
    }

    public void clear() {
        monitors.clear();
    }

    public void connected() {
        // Iterating over a copy lets callbacks add or remove monitors without a
        // ConcurrentModificationException. An exception from one monitor is printed, and the
        // remaining monitors are still notified.
        for (IGatewayTcpMonitor cb : copyMonitors())
            if (shouldNotify(cb))
                try {
                    Agl.d("[GatewayMonitor]", cb.toString());
                    cb.onConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        Agl.d("[GatewayMonitor]", "connected");
    }

    public void notifyDisconnected() {
        for (IGatewayTcpMonitor cb : copyMonitors())
            if (shouldNotify(cb))
                try {
                    Agl.d("[GatewayMonitor]", cb.toString());
                    cb.onDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        Agl.d("[GatewayMonitor]", "disConnected");
    }

    private Set<IGatewayTcpMonitor> copyMonitors() {
        return new HashSet<>(monitors);
    }

    private boolean shouldNotify(IGatewayTcpMonitor cb) {
        // Returns true for every monitor, so none is filtered out.
        return true;
    }
}
