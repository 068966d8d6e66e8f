/*
 * Holds the registered gateway TCP monitors and fans connect and disconnect events out to them.
 * Monitors are added and removed by their owners; dispatch works on a snapshot of the set, so a
 * callback may add or remove monitors without disturbing the loop.
 */
package com.dc.angry.gateway.beeper;

import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;

/**
 * 网关连接监控管理容器，首先是一个容器，负责集中管理 mGatewayMonitorSet 集合的增删改查和
 * 状态通知分发。monitor 的存活由数据持有者决定。
 * 只提供功能，不提供实例。
 */
public class GatewayMonitorOperator {

    /**
     * A HashSet, so adding an equal monitor twice keeps one entry, and the order of notification
     * is unspecified.
     */
    private Set<IGatewayTcpMonitor> mGatewayMonitorSet = new HashSet<>();

    public void add(IGatewayTcpMonitor gatewayMonitor) {
        mGatewayMonitorSet.add(gatewayMonitor);
    }

    public void remove(IGatewayTcpMonitor gatewayMonitor) {
        mGatewayMonitorSet.remove(gatewayMonitor);
    }


    public void clear() {
        mGatewayMonitorSet.clear();
    }

    /**
     * 连接后，派发事件
     */
    public void connected() {
        for (IGatewayTcpMonitor gatewayMonitor : copyMonitorSet()) {
            if (filterRule(gatewayMonitor)) {
                // An exception from one monitor is printed and the rest are still notified.
                try {
                    Agl.d("[GatewayMonitor]", gatewayMonitor.toString());
                    gatewayMonitor.onConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Agl.d("[GatewayMonitor]", "connected");
    }

    /**
     * 断开连接后，派发事件
     */
    public void disConnected() {
        for (IGatewayTcpMonitor gatewayMonitor : copyMonitorSet()) {
            if (filterRule(gatewayMonitor)) {
                try {
                    Agl.d("[GatewayMonitor]", gatewayMonitor.toString());
                    gatewayMonitor.onDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Agl.d("[GatewayMonitor]", "disConnected");
    }

    private Set<IGatewayTcpMonitor> copyMonitorSet() {
        return new HashSet<>(mGatewayMonitorSet);
    }

    private boolean filterRule(IGatewayTcpMonitor gatewayMonitor) {
        // Admits every monitor, so each one in the snapshot is notified.
        return true;
    }

}
