/*
 * Declares one call that reports a named, identified event with JSON data.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;

public interface IMonitorService {
    void doMonitor(String trackName, String trackId, JSONObject data);
}
