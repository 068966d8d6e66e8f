package com.dc.angry.api.interfaces.gateway;

/**
 * Gateway connection changes, as told to the services registered with the gateway.
 */
public interface IGatewayTcpMonitor {
    /**
     * Both callbacks are abstract here; the nested default class gives empty bodies for either.
     */
    void onConnected();

    void onDisconnected();

    /**
     * Does nothing; override only the callbacks needed.
     */
    class DefaultGatewayTcpMonitor implements IGatewayTcpMonitor {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }
    }
}
