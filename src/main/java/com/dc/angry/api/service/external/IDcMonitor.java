/*
 * Receives a monitoring action key with a module tag and JSON parameters.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;

public interface IDcMonitor {
    @SuppressWarnings("unused")
    void doMonitor(String actionKey, String moduleTag, JSONObject param);
}
