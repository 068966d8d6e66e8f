package com.dc.angry.api.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.arch.action.Action2;

/**
 * Listeners of the events the game sends.
 */
public interface IEventInnerService {
    void addEventListener(Action2<String, JSONObject> listener);

    /**
     * Removes by the same listener instance that was added.
     */
    void removeEventListener(Action2<String, JSONObject> listener);

    void clearListener();
}
