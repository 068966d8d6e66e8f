// Stands in for the SDK's pay centers behind the gateway (the maker's servers are out of reach). Orders live in
// memory. "thirdpartcenter" creates an order with a fresh id for the user the body names (order/CreateOrder),
// checks a store receipt against the order its developer payload names and marks that order delivered
// (sync/SyncGoogle), keeps the store prices sent for an order (sync/UpdateSp) and answers the orders asked for
// (/order/QueryOrder), with {"code","info","data"} replies. "transcenter" (sync) does the check for the older
// payload, a JSON naming the order under "orderId", and answers {"errCode","orderId","msg"}. Only a test's own
// call refuses an order creation (codes 1000..1005 are the anti-addiction refusals, with data.extra).
package com.dc.stub.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.stub.gateway.GatewayStubServer.Reply;
import com.dc.stub.gateway.GatewayStubServer.Request;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayCenter {
    public static final int BAD_REQUEST = 2000, NO_ORDER = 2001, NOT_PAID = 2002;

    /**
     * Each request's body (a form as its fields), with its path under "path".
     */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /**
     * Each order by its id: the creation's body, its "order_id", "status" (created, delivered) and "receipt".
     */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private volatile JSONObject refusal;

    public static PayCenter install(GatewayStubServer server) {
        PayCenter center = new PayCenter();
        server.register("thirdpartcenter", center::answer);
        server.register("transcenter", center::answerOld);
        return center;
    }

    /**
     * The next order creation is refused with the code, its data carrying the extra.
     */
    public void refuseNextOrder(int code, String extra) {
        refusal = new JSONObject().fluentPut("code", code).fluentPut("info", "refused")
                .fluentPut("data", new JSONObject().fluentPut("extra", extra));
    }

    private Reply answer(Request request) {
        JSONObject body = JSON.parseObject(new String(request.body, StandardCharsets.UTF_8));
        requests.add(((JSONObject) body.clone()).fluentPut("path", request.httpPath));
        JSONObject reply = new JSONObject().fluentPut("code", 0).fluentPut("info", "ok");
        switch (request.httpPath) {
            case "order/CreateOrder":
                if (refusal != null) {
                    reply = refusal;
                    refusal = null;
                } else if (body.getString("user_id") == null) {
                    reply.fluentPut("code", BAD_REQUEST).put("info", "no user");
                } else {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    orders.put(id, body.fluentPut("order_id", id).fluentPut("status", "created"));
                    reply.put("data", new JSONObject().fluentPut("order_id", id).fluentPut("extra", ""));
                }
                break;
            case "sync/SyncGoogle":
                JSONObject receipt = JSON.parseObject(body.getString("receipt"));
                String orderId = receipt.getString("developerPayload");
                if (deliver(orderId, receipt, reply, "code", "info")) {
                    reply.put("data", new JSONObject().fluentPut("order_id", orderId));
                }
                break;
            case "sync/UpdateSp":
                JSONObject order = orders.get(body.getString("order_id"));
                if (order == null) reply.fluentPut("code", NO_ORDER).put("info", "no such order");
                else order.putAll(body);
                break;
            case "/order/QueryOrder":
                JSONArray found = new JSONArray();
                for (String id : body.getString("order_ids").split(",")) {
                    if (orders.containsKey(id)) found.add(orders.get(id));
                }
                reply.put("data", new JSONObject().fluentPut("order_info", found));
                break;
            default:
                return new Reply("404", "");
        }
        System.out.println("pay center: " + request.httpPath + " -> " + reply.get("code"));
        return new Reply("1", reply.toJSONString());
    }

    private Reply answerOld(Request request) throws Exception {
        String form = new String(request.body, StandardCharsets.UTF_8);
        int sign = form.lastIndexOf("&sign=");
        JSONObject body = new JSONObject().fluentPut("receipt", form.substring("receipt=".length(), sign))
                .fluentPut("sign", URLDecoder.decode(form.substring(sign + 6), "UTF-8"));
        requests.add(body.fluentPut("path", request.httpPath));
        JSONObject receipt = JSON.parseObject(body.getString("receipt"));
        String orderId = JSON.parseObject(receipt.getString("developerPayload")).getString("orderId");
        JSONObject reply = new JSONObject().fluentPut("errCode", 0).fluentPut("msg", "ok").fluentPut("orderId", orderId);
        deliver(orderId, receipt, reply, "errCode", "msg");
        System.out.println("pay center: transcenter/" + request.httpPath + " -> " + reply.get("errCode"));
        return new Reply("1", reply.toJSONString());
    }

    /**
     * Marks the order delivered when the receipt is of a purchase made; else puts the refusal in the reply.
     */
    private boolean deliver(String orderId, JSONObject receipt, JSONObject reply, String code, String info) {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            reply.fluentPut(code, NO_ORDER).put(info, "no such order");
        } else if (receipt.getIntValue("purchaseState") != 0) {
            reply.fluentPut(code, NOT_PAID).put(info, "not purchased");
        } else {
            order.fluentPut("status", "delivered").put("receipt", receipt);
            return true;
        }
        return false;
    }
}
