/*
 * Gathers everything about one gateway exchange: the target host and port, the request and
 * response objects, and a per-group sequence number assigned at construction. The response headers
 * supply the gateway code, token and success flag through the accessors here. toJsonObject and
 * toJsonString render the whole exchange as an ordered JSON tree. Request and response bodies
 * appear as parsed JSON objects when they parse, and as plain text otherwise.
 */
package com.dc.angry.gateway.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class NetEntireContext {
    /**
     * Size limit in bytes (1,048,576); setReqInfo keeps a text copy of the request body only when
     * the body is smaller than this.
     */
    private static final transient int _1M = 1024 * 1024;
    private transient int tcpClientId;
    private transient String oriReqData = "";
    private String host = "";
    private String port = "";
    private RequestInfo reqInfo = new RequestInfo();
    private ResponseInfo rspInfo = new ResponseInfo();
    private transient int uniqueKey;

    /**
     * Shared by all instances: one counter per group id, created lazily when the first context of
     * that group is built.
     */
    private static transient SparseArray<AtomicInteger> sIncreaseKeyMap = new SparseArray<>();

    public NetEntireContext(int groupId) {
        AtomicInteger counter = sIncreaseKeyMap.get(groupId);
        if (counter == null) {
            counter = new AtomicInteger(1);
            sIncreaseKeyMap.put(groupId, counter);
        }
        // The counter starts at 1 and is incremented before it is read, so the first context of a
        // group gets key 2, the next gets 3, and so on.
        this.uniqueKey = counter.incrementAndGet();
    }

    public int getTcpClientId() {
        return tcpClientId;
    }

    public void setTcpClientId(int tcpClientId) {
        this.tcpClientId = tcpClientId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public RequestInfo getReqInfo() {
        return reqInfo;
    }

    public boolean hasGameToken() {
        return !TextUtils.isEmpty(getGameToken());
    }

    public String getGameToken() {
        return rspInfo.getGameToken();
    }

    public void setReqInfo(RequestInfo reqInfo) {
        this.reqInfo = reqInfo;
        // Bodies of 1 MiB or more are not copied, so oriReqData keeps its earlier value, which
        // starts as the empty string.
        if (reqInfo.data.length < _1M) {
            oriReqData = new String(reqInfo.data);
        }
    }

    public String getGwCode() {
        String ret = rspInfo.getCode();
        // A missing or empty Gw-Code header is reported as "-1".
        if (TextUtils.isEmpty(ret)) ret = "-1";
        return ret;
    }

    public ResponseInfo getRspInfo() {
        return rspInfo;
    }

    public void setRspInfo(ResponseInfo rspInfo) {
        this.rspInfo = rspInfo;
    }

    public int getUniqueKey() {
        return uniqueKey;
    }

    public boolean isRespondOK() {
        return rspInfo.isNetSuccess();
    }

    public JSONObject toJsonObject() {
        // Passing true makes fastjson keep insertion order, so keys print in the order they are
        // put.
        JSONObject root = new JSONObject(true);
        JSONObject jsonObject = new JSONObject(true);

        root.put("host", host);
        root.put("port", port);
        root.put("msgId", getUniqueKey());
        jsonObject.put("servicePath", getReqInfo().servicePath);
        jsonObject.put("httpPath", getReqInfo().httpPath);
        jsonObject.put("compressMethod", getReqInfo().compressMethod.name());
        jsonObject.put("dataHandleType", getReqInfo().dataHandleType.name());
        jsonObject.put("header", getReqInfo().header);
        jsonObject.put("data", getOriReqData());
        root.put("req", jsonObject);

        jsonObject = new JSONObject(true);
        jsonObject.put("compressMethod", getRspInfo().compressMethod.name());
        jsonObject.put("dataHandleType", getRspInfo().dataHandleType.name());
        jsonObject.put("header", getRspInfo().header);
        jsonObject.put("data", getOriRspData());
        root.put("rsp", jsonObject);
        return root;
    }

    public String toJsonString() {
        return JSON.toJSONString(toJsonObject(), true);
    }

    private Object getOriReqData() {
        try {
            return JSON.parseObject(oriReqData, JSONObject.class);
        } catch (Exception e) {
            return oriReqData;
        }
    }

    private Object getOriRspData() {
        try {
            return JSON.parseObject(rspInfo.data, JSONObject.class);
        } catch (Exception e) {
            return new String(rspInfo.data);
        }
    }
}
