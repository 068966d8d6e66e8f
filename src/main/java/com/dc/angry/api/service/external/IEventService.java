/*
 * Sends a named event with JSON parameters; the constants name role events.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;

public interface IEventService {
    String ROLE_LOGIN_EVENT = "roleLogin";
    String ROLE_CREATE_EVENT = "roleCreate";
    String ROLE_LEVEL_UP_EVENT = "roleLevelUp";
    /**
     * All lowercase, unlike the three other event names.
     */
    String ROLE_VIP_UP_EVENT = "roleviplvup";

    void sendEvent(String eventName, JSONObject param);
}
