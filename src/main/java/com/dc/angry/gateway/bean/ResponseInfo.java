/*
 * Carries a decoded gateway response: compression and data-handling modes, a header map and the
 * raw body bytes. The gateway code, token and info are read from fixed header names.
 */
package com.dc.angry.gateway.bean;

import com.alibaba.fastjson.JSON;
import com.dianchu.chaosgateway.MessageProtos;

import java.util.HashMap;
import java.util.Map;

public class ResponseInfo {
    public MessageProtos.CompressType compressMethod = MessageProtos.CompressType.NONE_COMPRESS;
    public MessageProtos.DataHandleType dataHandleType = MessageProtos.DataHandleType.NONE_HANDLE;

    public Map<String, String> header = new HashMap<>();
    public byte[] data = new byte[0];
    public boolean isOneWay = false;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    // 网关的返回码
    public String getCode() {
        return header.get("Gw-Code");
    }

    public String getGameToken() {
        return header.get("Gw-Token");
    }

    // 网关返回的描述信息
    public String getInfo() {
        return header.get("Gw-Info");
    }

    public boolean isNetSuccess() {
        // Succeeds only when Gw-Code is exactly "1"; a missing header yields false.
        return "1".equals(getCode());
    }
}
