/*
 * Starts device push from JSON parameters, resolving to a string through an ITask.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.task.ITask;

public interface IDevicePushService {
    ITask<String> startDevicePush(JSONObject param);
}
