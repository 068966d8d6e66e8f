/*
 * HTTP gateway contract: distribute takes a GatewayRequestInfo holding paths, method, headers,
 * flags and a body, and resolves to a GatewayRespondInfo, passing through two handlers named by
 * class string. The request keeps its body as bytes and can return it parsed as JSON; the response
 * parses its body once and reads code, info and data from it. Failures are GatewayEx built by
 * GatewayExFactory from a code and a message looked up by constant name.
 */
package com.dc.angry.api.service.external;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

public interface IGatewayHttpService {

    enum GatewayExFactory implements IExFactory<GatewayEx> {
        /**
         * SG_ constants use 204xxx codes and the others 104xxx; declaration order is not numeric
         * order.
         */
        SG_GATEWAY_PARAM_ERROR(204105),
        SG_GATEWAY_DISCONNECT(204001),
        SG_GATEWAY_CODE_ERROR(204103),
        SG_GATEWAY_REQUEST_ERROR(204101),
        SG_GATEWAY_TOKEN_ERROR(204104),
        SG_GATEWAY_IP_BANNED(204102),
        SG_GATEWAY_UNKNOWN(204106),
        GATEWAY_PARAM_ERROR(104001),
        GATEWAY_DISCONNECT(104002),
        GATEWAY_IP_BANNED(104003),
        GATEWAY_ROUTE_ERROR(104004),
        GATEWAY_UNKNOWN(104999);
        private int code;

        GatewayExFactory(int code) {
            this.code = code;
        }

        public GatewayEx create(Throwable cause, Integer subCode, String extra) {
            return new GatewayEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public GatewayEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public GatewayEx create() {
            return create((Throwable) null);
        }

        /**
         * Because this also accepts null, create() casts null to Throwable.
         */
        public GatewayEx create(Integer subCode) {
            return create(null, subCode, null);
        }
    }

    class GatewayEx extends DcEx {
        private GatewayEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    class RegionInfo {
        public String regionName = "";
        public int regionId = 0;
    }

    class GatewayRequestInfo {
        public String servicePath = "";
        public String httpPath = "";
        public boolean isOneWay = false;
        public boolean isSign = false;
        public boolean ignoreGwToken = false;
        public String method = "";
        public Map<String, String> header = new HashMap<>();
        /**
         * Empty by default, so an unset body reads back as a zero-length array.
         */
        private byte[] data = new byte[0];

        @JSONField(name = "body")
        public void setBody(String body) {
            // Converts with the platform default charset; JSON input under the key "body" arrives
            // through this setter, and a null body throws NullPointerException.
            data = body.getBytes();
        }

        @JSONField(serialize = false, deserialize = false)
        public byte[] getBodyByte() {
            return data;
        }

        /**
         *
         * @return 当设置为可以解析为对象的字符串后，返回JSONObject
         */
        public Object getBody() {
            // Decodes with the default charset, then parses only text that StringUtils.isValidJson
            // accepts, e.g. {"a":1} comes back as a JSONObject and abc as the String.
            Object object = new String(data);
            return StringUtils.isValidJson(object.toString()) ? JSON.parseObject(object.toString()) : object;
        }
    }

    class GatewayRespondInfo {
        public Map<String, String> header = new HashMap<>();
        public String body;
        /**
         * Parsed body cache, filled on first use and not refreshed if body changes afterwards.
         */
        private transient JSONObject entire;

        public JSONObject getBodyAsObject() {
            // An empty or null body is never parsed and leaves the cache null.
            if(entire == null && !TextUtils.isEmpty(body)) {
                entire = JSON.parseObject(body);
            }
            // Never null: with no cache it returns a new empty JSONObject each call.
            return entire == null ?new JSONObject() : entire;
        }

        @JSONField(deserialize = false, serialize = false)
        public JSONObject getData() {
            // A missing "data" key yields an empty object instead of null.
            JSONObject object = getBodyAsObject().getJSONObject("data");
            return object == null ? new JSONObject() : object;
        }

        @JSONField(deserialize = false, serialize = false)
        public String getInfo() {
            return getBodyAsObject().getString("info");
        }

        @JSONField(deserialize = false, serialize = false)
        public String getCode() {
            String code = getBodyAsObject().getString("code");
            // A missing or empty code becomes "-1", so a body of {"info":"x"} fails isSuccess.
            return TextUtils.isEmpty(code) ? "-1" : code;
        }

        @JSONField(deserialize = false, serialize = false)
        public boolean isSuccess() {
            // Success is exactly "0"; getString also turns a numeric 0 into "0".
            return "0".equals(getCode());
        }

    }

    @Aops(value = {@Aop(extra = "distribute", useString = "com.dc.angry.inner.aop.handler.LogAsyncHandler"), @Aop(extra = "distribute", useString = "com.dc.angry.log.view.aop.DebugNetController")})
    ITask<IGatewayHttpService.GatewayRespondInfo> distribute(GatewayRequestInfo request);
}
