package com.dc.angry.plugin_lsm_facebook.monitor;

import com.alibaba.fastjson.JSONObject;

/**
 * Facebook app events, exported to the game as "FacebookMonitor".
 */
public interface IFacebookMonitor {
    /**
     * Records a purchase of amount, in the given currency code.
     */
    void logPurchase(float amount, String currency);

    void logEvent(String event, JSONObject params);
}
