/*
 * Turns events received from the notify service into monitor reports. onServiceStart registers
 * eventAction as an observer, but only if mNotifyService has already been set from outside. Each
 * event is mapped by its name and, for most names, its channel to a fixed label and event code,
 * which go to dcMonitorService.doMonitor. The event params are wrapped under "data", and for
 * recognised channels a lowercase channel tag is added as "reserve1". Both service fields are read
 * when they are used, so they must be set before start and before events arrive.
 */
package com.dc.angry.inner.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;

@ServiceProvider(IDCEventManagerService.class)
public class DCEventManagerService implements IServiceLifecycle<Object>, IDCEventManagerService {

    /**
     * Source of events. If it is still null when onServiceStart runs, no observer is registered
     * and this service never reports anything.
     */
    INotifyService mNotifyService;
    /**
     * Destination of every report. eventAction reads it on each call, so events that arrive while
     * it is null are dropped without error.
     */
    IDcMonitor dcMonitorService;

    @Override
    public void onServiceLoad(Object initialData) {

    }

    @Override
    public void onServiceStart() {
        // Registration happens only here, so mNotifyService has to be assigned before the start
        // callback. Assigning it later does not subscribe the action.
        if (mNotifyService != null) {
            mNotifyService.observe(eventAction);
        }
    }

    @Override
    public void onServiceUnload() {

    }

    /**
     * Called with the event name, the channel and the params. eventName must be non-null because
     * it is dereferenced by equals. channel and params may be null, because channel is only
     * compared with constants as the receiver and params is replaced with an empty object.
     */
    private Action3<String, String, JSONObject> eventAction = (eventName, channel, params) -> {
        if (dcMonitorService == null) {
            return;
        }

        JSONObject monitorParams = new JSONObject();
        monitorParams.put("data", params == null ? new JSONObject() : params); // 监控参数统一放到 data 字段下

        // The four region and device-login events are reported for any channel, including null,
        // and get no "reserve1" tag.
        if (eventName.equals("region_get_start")) {
            dcMonitorService.doMonitor("获取用户中心路由开始", "event_7", monitorParams);
        } else if (eventName.equals("region_get_end")) {
            dcMonitorService.doMonitor("获取用户中心路由结束", "event_8", monitorParams);
        } else if (eventName.equals("device_login_start")) {
            dcMonitorService.doMonitor("设备号登陆开始", "event_9", monitorParams);
        } else if (eventName.equals("device_login_end")) {
            dcMonitorService.doMonitor("设备号登陆结束", "event_10", monitorParams);
        } else {
            // Payment and social-login events are reported only for these three channels. Matching
            // is case-sensitive, so "google" falls through and reports nothing.
            if ("GOOGLE".equals(channel) || "FLEXION".equals(channel) || "BAZAAR".equals(channel)) {
                if ("GOOGLE".equals(channel)) {
                    monitorParams.put("reserve1", "google");
                } else if ("FLEXION".equals(channel)) {
                    monitorParams.put("reserve1", "flexion");
                } else {
                    monitorParams.put("reserve1", "bazaar");
                }

                // Names not listed here report nothing. Example: "pay_purchase_success" with
                // channel "BAZAAR" sets reserve1 to "bazaar" and reports event_26 with the wrapped
                // params.
                switch (eventName) {
                    case "pay_purchase_start":
                        dcMonitorService.doMonitor("开始充值", "event_24", monitorParams);
                        break;
                    case "pay_purchase_success":
                        dcMonitorService.doMonitor("充值成功", "event_26", monitorParams);
                        break;
                    case "pay_purchase_failed":
                        dcMonitorService.doMonitor("充值失败", "event_28", monitorParams);
                        break;
                    case "pay_order_unconsumeorder":
                        dcMonitorService.doMonitor("查询有漏掉", "event_29", monitorParams);
                        break;
                    case "pay_checkorder_success":
                        dcMonitorService.doMonitor("验证订单成功", "event_30", monitorParams);
                        break;
                    case "pay_checkorder_failed":
                        dcMonitorService.doMonitor("验证订单失败", "event_31", monitorParams);
                        break;
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            } else if ("OPPO".equals(channel)) {
                monitorParams.put("reserve1", "oppo");
                switch (eventName) {
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            } else if ("FACEBOOK".equals(channel)) {
                monitorParams.put("reserve1", "facebook");
                switch (eventName) {
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            } else if ("VKONTAKTE".equals(channel)) {
                monitorParams.put("reserve1", "vkontakte");
                switch (eventName) {
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            } else if ("TWITTER".equals(channel)) {
                monitorParams.put("reserve1", "twitter");
                switch (eventName) {
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            } else if ("HUAWEI".equals(channel)) {
                monitorParams.put("reserve1", "huawei");
                switch (eventName) {
                    case "social_login_start":
                        dcMonitorService.doMonitor("社交账号登录开始", "event_11", monitorParams);
                        break;
                    case "social_login_end":
                        dcMonitorService.doMonitor("社交账号登录结束", "event_12", monitorParams);
                        break;
                }
            }
        }
    };
}
