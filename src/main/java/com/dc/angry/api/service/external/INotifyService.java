/*
 * Forms an internal notification bus. notify publishes an event name, a sender name and JSON
 * params, and observe registers an Action3 that receives those same three values. remove cancels a
 * registration by the ID that observe returned. Event and sender names are plain string constants
 * declared here.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.arch.action.Action3;

public interface INotifyService {
    String APP_KEY_EVENT = "app_key_event";

    /**
     * Each event value is the lower-case form of its constant's name. Most come in start/end or
     * start/outcome groups for region lookup, login and purchase.
     */
    String REGION_GET_START = "region_get_start";
    String REGION_GET_END = "region_get_end";
    String DEVICE_LOGIN_START = "device_login_start";
    String SOCIAL_LOGIN_START = "social_login_start";
    String DEVICE_LOGIN_END = "device_login_end";
    String SOCIAL_LOGIN_END = "social_login_end";
    String PAY_PURCHASE_START = "pay_purchase_start";
    String PAY_PURCHASE_CANCEL = "pay_purchase_cancel";
    String PAY_PURCHASE_FAILED = "pay_purchase_failed";
    String PAY_PURCHASE_SUCCESS = "pay_purchase_success";
    String PAY_CREATEORDER_FAILED = "pay_createorder_failed";
    String PAY_CHECKORDER_SUCCESS = "pay_checkorder_success";
    String PAY_CHECKORDER_FAILED = "pay_checkorder_failed";
    String PAY_ORDER_UNCONSUMEORDER = "pay_order_unconsumeorder";

    /**
     * 发送通知
     */
    void notify(String event, String sender, JSONObject params);

    /**
     * Sender names are upper-case strings; observers receive them as the second argument of the
     * Action3.
     */
    interface Sender {
        /**
         * Each value equals its constant's name, so MI and MI_OVERSEA are separate senders.
         */
        String TENCENT = "TENCENT";
        String BAZAAR = "BAZAAR";
        String FACEBOOK = "FACEBOOK";
        String ONESTORE = "ONESTORE";
        String VIVO = "VIVO";
        String OPPO = "OPPO";
        String VKONTAKTE = "VKONTAKTE";
        String TWITTER = "TWITTER";
        String HUAWEI = "HUAWEI";
        String MEIZU = "MEIZU";
        String GOOGLE = "GOOGLE";
        String DEVICE = "DEVICE";
        String MI_OVERSEA = "MI_OVERSEA";
        String MI = "MI";
        String UC = "UC";
        String FLEXION = "FLEXION";
        String SAMSUNG = "SAMSUNG";
        String LENOVO = "LENOVO";
        String KUAIKAN = "KUAIKAN";
        String MEITU = "MEITU";
    }

    /**
     * 监听收到的内部通知
     * @return  返回监听 ID,用于取消监听
     */
    String observe(Action3<String, String, JSONObject> observer);

    /**
     * 取消内部通知监听
     */
    void remove(String observerId);

}
