// Stands in for the SDK's user center behind the gateway (the maker's server is out of reach). Accounts live
// in memory. "usercenter" speaks V3 (ActionId bodies, Stat/Info replies with Uid, SessionToken, RefreshToken);
// "usercenter-v4" speaks V4 (the ThirdLogin/SocialLogin paths, and the ActionId bodies V4 mode still sends;
// code/info/data replies). A login finds or creates the account of the device or of the third-party id and
// issues new tokens; a token login takes only an issued refresh token; bind, unbind and the binding list act on
// the account of the session token.
package com.dc.stub.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserCenter {
    public static final int BAD_REQUEST = 1001, TOKEN_INVALID = 1002, ALREADY_BOUND = 1003, NOT_BOUND = 1004;
    private static final String THIRD_LOGIN = "/usercenter/client/ThirdLogin";

    private final List<Account> accounts = new ArrayList<>();

    public static UserCenter install(GatewayStubServer server) {
        UserCenter center = new UserCenter();
        server.register("usercenter", request -> center.answer(request, false));
        server.register("usercenter-v4", request -> center.answer(request, true));
        return center;
    }

    synchronized GatewayStubServer.Reply answer(GatewayStubServer.Request request, boolean v4) {
        JSONObject body = JSON.parseObject(new String(request.body, StandardCharsets.UTF_8));
        String action = request.httpPath.isEmpty() ? body.getString("ActionId") : request.httpPath;
        JSONObject reply = new JSONObject(true);
        reply.put(v4 ? "code" : "Stat", 0);
        reply.put(v4 ? "info" : "Info", "ok");
        try {
            Account account = act(action, body, reply);
            if (account != null && !v4) {
                reply.fluentPut("Uid", account.uid).fluentPut("SessionToken", account.session)
                        .put("RefreshToken", account.refresh);
            } else if (account != null) {
                reply.put("data", THIRD_LOGIN.equals(action)
                        ? new JSONObject().fluentPut("uid", account.uid).fluentPut("user_token", account.session)
                        : new JSONObject().fluentPut("account", account.uid).fluentPut("longe_token", account.session)
                        .fluentPut("refresh_token", account.refresh));
            }
        } catch (Refusal refusal) {
            reply.put(v4 ? "code" : "Stat", refusal.status);
            reply.put(v4 ? "info" : "Info", refusal.getMessage());
        }
        return new GatewayStubServer.Reply("1", reply.toJSONString());
    }

    private Account act(String action, JSONObject body, JSONObject reply) throws Refusal {
        switch (String.valueOf(action)) {
            case "10002":
                return login(null, body.getString("DcDeviceId"));
            case "10000":
            case "10003":
            case "10010":
                return login(body.getString("UidType"), body.getString("ThirdUid"));
            case THIRD_LOGIN:
                return login(body.getString("login_type"), body.getString("third_uid"));
            case "/usercenter/client/SocialLogin":
                return login(body.getString("login_type"), body.getString("social_uid"));
            case "10005":
                Account account = find(null, body.getString("SessionToken"));
                account.session = UUID.randomUUID().toString();
                return account;
            case "10004":
                String third = body.getString("UidType") + "/" + body.getString("ThirdUid");
                account = find(body.getString("SessionToken"), null);
                for (Account other : accounts) {
                    if (other.thirds.containsValue(third)) throw new Refusal(ALREADY_BOUND, "already bound: " + third);
                }
                account.thirds.put(body.getString("UidType"), third);
                return null;
            case "10012":
                if (find(body.getString("SessionToken"), null).thirds.remove(body.getString("UidType")) == null) {
                    throw new Refusal(NOT_BOUND, "not bound: " + body.getString("UidType"));
                }
                return null;
            case "10006":
                JSONArray list = new JSONArray();
                for (String type : find(body.getString("SessionToken"), null).thirds.keySet()) {
                    list.add(new JSONObject().fluentPut("UidType", type));
                }
                reply.put("Thirdlist", list);
                return null;
            default:
                throw new Refusal(BAD_REQUEST, "unknown action " + action);
        }
    }

    /**
     * Finds the account of the device (type null) or of the third-party id, or creates it, and issues new tokens.
     */
    private Account login(String type, String id) throws Refusal {
        if (id == null || id.isEmpty()) throw new Refusal(BAD_REQUEST, "no id");
        String key = type == null ? id : type + "/" + id;
        Account account = null;
        for (Account each : accounts) {
            if (type == null ? key.equals(each.device) : key.equals(each.thirds.get(type))) account = each;
        }
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(100001 + accounts.size());
            if (type == null) account.device = key;
            else account.thirds.put(type, key);
            accounts.add(account);
        }
        account.session = UUID.randomUUID().toString();
        account.refresh = UUID.randomUUID().toString();
        return account;
    }

    private Account find(String session, String refresh) throws Refusal {
        for (Account account : accounts) {
            if (session != null ? session.equals(account.session) : refresh != null && refresh.equals(account.refresh)) {
                return account;
            }
        }
        throw new Refusal(TOKEN_INVALID, "token invalid");
    }

    private static class Account {
        String uid;
        String device;
        String session;
        String refresh;
        final Map<String, String> thirds = new LinkedHashMap<>();
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String info) {
            super(info);
            this.status = status;
        }
    }
}
