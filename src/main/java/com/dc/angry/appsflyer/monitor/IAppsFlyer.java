/*
 * Declares tracking a named event with string values, and reading an id.
 */
package com.dc.angry.appsflyer.monitor;

import java.util.Map;

public interface IAppsFlyer {
    void track(String eventName,Map<String,String> eventValues);

    String getAfId();
}
