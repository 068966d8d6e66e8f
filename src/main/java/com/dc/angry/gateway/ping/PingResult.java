/*
 * Mutable outcome of one TCP ping: resolved address, reachable flag and elapsed milliseconds, with
 * ip and port filled in only by concurrencyPing.
 */
package com.dc.angry.gateway.ping;

import java.net.InetAddress;

public class PingResult {

    public final InetAddress ia;
    public String ip;
    public String port;
    public boolean isReachable;
    /**
     * Milliseconds as a fraction, derived from System.nanoTime; it stays 0 when an exception ends
     * the ping early.
     */
    public float timeTaken;

    public PingResult(InetAddress ia) {
        this.ia = ia;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
