/*
 * Region-aware gateway contract: lists regions, chooses one by name, reports or clears the current
 * region, and sends requests through distribute or to a named region with distributeTo. Request
 * and response are plain holders; requests are signed by default and responses carry only raw
 * headers and body. Errors are GatewayEx from a factory with the same constants and codes as
 * IGatewayHttpService's.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IGatewayService {

    enum GatewayExFactory implements IExFactory<GatewayEx> {
        /**
         * Same names and codes as in IGatewayHttpService, but a separate enum whose exceptions are
         * a separate class.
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
            // The cast is needed since create(Integer) would also take a bare null.
            return create((Throwable) null);
        }

        public GatewayEx create(Integer subCode) {
            return create(null, subCode, null);
        }
    }

    class GatewayEx extends DcEx {
        /**
         * Private, so only code inside IGatewayService, here the factory, can construct it.
         */
        private GatewayEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    class RegionInfo {
        public String regionName = "";
        /**
         * Defaults to an empty name and id 0.
         */
        public int regionId = 0;
    }

    class GatewayRequestInfo {
        public String servicePath = "";
        public String httpPath = "";
        public boolean isOneWay = false;
        /**
         * True here, while IGatewayHttpService's request defaults to false.
         */
        public boolean isSign = true;
        public String method = "";
        public Map<String, String> header = new HashMap<>();
        private byte[] data = new byte[0];

        @JSONField(name = "body")
        public void setBody(String body) {
            // Uses the platform default charset; a null body throws NullPointerException.
            data = body.getBytes();
        }

        @JSONField(serialize = false, deserialize = false)
        public byte[] getBodyByte() {
            return data;
        }

    }

    class GatewayRespondInfo {
        public Map<String, String> header = new HashMap<>();
        /**
         * Raw string, with no parsing helpers on this class.
         */
        public String body;
    }

    ITask<List<String>> getRegionList();

    ITask<AngryVoid> chooseRegion(String regionName);

    RegionInfo getCurrentRegion();

    void cleanRegionCache();

    /**
     * Only distribute carries the logging and debug handlers; distributeTo has no such annotation.
     */
    @Aops(value = {@Aop(extra = "distribute", useString = "com.dc.angry.inner.aop.handler.LogAsyncHandler"), @Aop(extra = "distribute", useString = "com.dc.angry.log.view.aop.DebugNetController")})
    ITask<IGatewayService.GatewayRespondInfo> distribute(GatewayRequestInfo request);

    ITask<GatewayRespondInfo> distributeTo(GatewayRequestInfo request, String regionName);
}
