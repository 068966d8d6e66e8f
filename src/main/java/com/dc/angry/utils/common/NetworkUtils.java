/*
 * Classifies the active network and finds a local IP address. activeNetwork asks
 * ConnectivityManager through the application context on every call. isConnected and
 * getNetworkType both treat a null or unconnected result as no network, and isWifiConnected only
 * compares getNetworkType with WIFI. getIPAddress walks the network interfaces directly and does
 * not use ConnectivityManager.
 */
package com.dc.angry.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkUtils {

    /**
     * UNKNOWN covers connected types outside the three mapped cases, such as Bluetooth or VPN.
     */
    public enum NetworkType {
        NONE, WIFI, ETHERNET, MOBILE, UNKNOWN
    }

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; both callers check
        // for that.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        return getNetworkType() == NetworkType.WIFI;
    }

    /**
     * The kind of the active network when it is connected, else NONE.
     */
    public static NetworkType getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected counts as NONE, the same as no network.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    /**
     * The first address of the wanted family on an interface that is up and not loopback, or ""
     * when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!face.isUp() || face.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // The boolean comparison picks by family: with useIPv4 true only an
                    // Inet4Address matches, and with false any other address does.
                    if (address instanceof Inet4Address == useIPv4) {
                        // An IPv6 address may end with "%interface"; the scope is dropped.
                        return address.getHostAddress().split("%")[0];
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces or addresses ends the search with the empty
            // result.
            e.printStackTrace();
        }
        return "";
    }
}
