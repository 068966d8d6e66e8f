package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.proxy.IPushListener;

/**
 * Push service
 */
public interface IPushService {
    /**
     * 连接推送
     *
     * @param pushInfo 推送信息
     * @param listener 监听推送
     */
    void connectPush(JSONObject pushInfo, IPushListener listener);

    /**
     * 断开推送连接
     */
    void disconnectPush();

    /**
     * 添加推送标签
     *
     * @param label 标签内容
     */
    void addPushLabel(String label);

    /**
     * 删除推送标签
     *
     * @param label 标签内容
     */
    void removePushLabel(String label);
}
