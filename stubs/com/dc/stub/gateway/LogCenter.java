// Stands in for the SDK's log and monitor servers behind the gateway (the maker's servers are out of reach):
// "sdkerr" takes the log uploads, its "stack_info" decoded (Base64, then GZIP) into the records it carries, and
// answers {"code":0}; "adtrace.v2" takes the monitor events of its three paths and answers {"code":0}. Both keep
// what they got and print a line for it.
package com.dc.stub.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.inner.data.compress.GzipCompressHandler;
import com.dc.stub.gateway.GatewayStubServer.Reply;
import com.dc.stub.gateway.GatewayStubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogCenter {
    private static final String OK = "{\"code\":0,\"info\":\"ok\"}";

    /**
     * Each upload's body, "stack_info" replaced by the JSON array of records it carries.
     */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /**
     * Each event's body, with its path under "path".
     */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public static LogCenter install(GatewayStubServer server) {
        LogCenter center = new LogCenter();
        server.register("sdkerr", center::upload);
        server.register("adtrace.v2", center::event);
        return center;
    }

    private Reply upload(Request request) throws Exception {
        JSONObject log = JSON.parseObject(new String(request.body, StandardCharsets.UTF_8));
        byte[] stack = Base64.getMimeDecoder().decode(log.getString("stack_info"));
        log.put("stack_info", JSON.parseArray(new String(new GzipCompressHandler().decompress(stack), StandardCharsets.UTF_8)));
        logs.add(log);
        System.out.println("log center: " + log.getString("log_type") + " " + log.getJSONArray("stack_info").size() + " record(s)");
        return new Reply("1", OK);
    }

    public Reply event(Request request) {
        if (!Arrays.asList("active_event", "custom_event", "extension_event").contains(request.httpPath)) {
            return new Reply("404", "");
        }
        JSONObject event = JSON.parseObject(new String(request.body, StandardCharsets.UTF_8));
        event.put("path", request.httpPath);
        events.add(event);
        System.out.println("log center: " + request.httpPath + " " + event.getOrDefault("event_id", ""));
        return new Reply("1", OK);
    }
}
