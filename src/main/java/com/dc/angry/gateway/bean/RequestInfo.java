/*
 * Mutable description of one gateway request: routing, modes, headers, body and one-way flag.
 */
package com.dc.angry.gateway.bean;

import com.dianchu.chaosgateway.MessageProtos;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {
    /**
     * Every field starts non-null, so a request that sets nothing still has empty values.
     */
    public String servicePath = "";
    public String httpPath = "";
    public String method = "";
    public MessageProtos.CompressType compressMethod = MessageProtos.CompressType.NONE_COMPRESS;
    public MessageProtos.DataHandleType dataHandleType = MessageProtos.DataHandleType.NONE_HANDLE;

    public Map<String, String> header = new HashMap<>();
    public byte[] data = new byte[0];
    public boolean isOneWay = false;
}
