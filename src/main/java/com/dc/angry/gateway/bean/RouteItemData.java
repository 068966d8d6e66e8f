/*
 * Describes one route region, deserialized from JSON keys such as Region, Ip and Port, and picks
 * the fastest of its addresses. seekMinimalDelayIpOrHost pings every IP concurrently at its mapped
 * port, stores the reachable one with the lowest time, and marks the route prepared. A route with
 * a single IP counts as prepared without probing. getPort then returns the chosen host's own port
 * or falls back to the route-wide one, and reset clears the result so the next seek probes again.
 */
package com.dc.angry.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.gateway.ping.Ping;
import com.dc.angry.gateway.ping.PingResult;
import com.dc.angry.utils.common.ConvertUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteItemData {
    @JSONField(name = "Region")
    private String region;
    @JSONField(name = "Ip")
    private List<String> ips;
    @JSONField(name = "Url")
    private List<String> urls;
    private String minDelayIpOrHost;
    /**
     * Integer.MAX_VALUE means nothing has been measured yet, so any reachable ping result beats
     * it.
     */
    private float minDelayTime = Integer.MAX_VALUE;
    @JSONField(name = "LogicalRegionId")
    private String regionId;
    private Map<String, String> ipPortMapper = new HashMap<>();
    private boolean isMinDelayIpPrepared;
    @JSONField(name = "Port")
    private String port;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public String getMinDelayIpOrHost() {
        // With exactly one IP, that address is stored and returned, whatever a probe chose.
        if (ips != null && ips.size() == 1) {
            minDelayIpOrHost = ips.get(0);
        }
        return ConvertUtils.notNull(minDelayIpOrHost);
    }

    public void setMinDelayIpOrHost(String minDelayIpOrHost) {
        this.minDelayIpOrHost = minDelayIpOrHost;
    }

    public float getMinDelayTime() {
        return minDelayTime;
    }

    public void setMinDelayTime(float minDelayTime) {
        this.minDelayTime = minDelayTime;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * The port of the chosen host: its own mapped port, else the route-wide one.
     */
    public String getPort() {
        if (getMinDelayIpOrHost() != null) {
            return getPort(getMinDelayIpOrHost());
        }
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPort(String ipOrHost) {
        String rt = ipPortMapper.get(ipOrHost);
        if (rt == null && port != null) {
            rt = port;
        }
        return rt;
    }

    public void mapIpToPort(String ip, String port) {
        // The first port mapped becomes the route-wide fallback when none was set from JSON.
        if (this.port == null) this.port = port;
        ipPortMapper.put(ip, port);
    }

    public boolean isPrepared() {
        return (ips != null && ips.size() == 1) || isMinDelayIpPrepared;
    }

    public void reset() {
        this.isMinDelayIpPrepared = false;
        this.setMinDelayTime(Integer.MAX_VALUE);
    }

    public void seekMinimalDelayIpOrHost() {
        if (isPrepared()) return;
        boolean isGot = false;
        if (getIps() != null) {
            Map<String, String> ipPortMap = new HashMap<>();
            for (String ip : getIps()) {
                ipPortMap.put(ip, getPort(ip));
            }
            List<PingResult> pingResults = Ping.concurrencyPing(ipPortMap);
            // An empty result list leaves the prepared flag unchanged.
            if (pingResults.size() == 0) return;
            for (PingResult pingResult : pingResults) {
                if (pingResult == null) continue;
                // The comparison is a strict less-than against the stored minimum: results of 40,
                // 25 and an unreachable 10 pick the 25 host. Without reset, the best time from an
                // earlier round stays the bar, so a slower host cannot replace it.
                if (pingResult.isReachable() && pingResult.timeTaken < getMinDelayTime()) {
                    isGot = true;
                    setMinDelayIpOrHost(pingResult.ip);
                    setMinDelayTime(pingResult.timeTaken);
                }
            }
        }
        isMinDelayIpPrepared = isGot;
    }
}
