/*
 * Told when a TCP connection is made and when it is lost.
 */
package com.dc.angry.api.interfaces.gateway;

public interface ITcpMonitor {
    void onConnected();

    void onDisconnected();
}
