/*
 * Turns a caller's gateway request into a signed, header-filled RequestInfo, wraps it in a
 * NetEntireContext bound to the connector's current router host and port, sends it through the
 * connector, then unpacks the reply, checks the gateway code and returns the body as a
 * GatewayRespondInfo. A network trace keyed by the context's uniqueKey is started just before
 * sending and ended after unpacking, or from handleError on failure. User, log and package
 * services are looked up lazily and cached in fields. Any failure reaches the caller as a
 * GatewayEx.
 */
package com.dc.angry.gateway.processor

import android.text.TextUtils
import android.util.Base64
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.aop.ano.MonitorField
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IGatewayService.GatewayEx
import com.dc.angry.api.service.external.IGatewayService.GatewayRequestInfo
import com.dc.angry.api.service.external.IGatewayService.GatewayRespondInfo
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRequestProcessor
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.RequestInfo
import com.dc.angry.gateway.bean.ResponseInfo
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.EncryptUtils
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.text.Charsets

/**
 * One processor wraps one connector, which supplies transport, packing, router address, gwKey and
 * compression/encryption settings for every request.
 */
class GatewayRequestProcessor(
        private val connector: IGatewayTcpConnector
) : IRequestProcessor {

    /**
     * Last context snapshot, overwritten on each trace start and each non-one-way response check;
     * concurrent requests share it.
     */
    @MonitorField
    private var contextJson: JSONObject? = null

    /**
     * Cached service handles, null until their getter first runs.
     */
    private var userService: IUserService? = null
    private var backendLogService: IBackendLogService? = null
    private var packageInnerService: IPackageInnerService? = null

    /**
     * If the finder returns null, nothing is cached and the next call looks the service up again.
     */
    private fun getPackageInnerService(): IPackageInnerService? {
        if (packageInnerService == null) {
            packageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
        }

        return packageInnerService
    }

    private fun getUserService(): IUserService? {
        if (userService == null) {
            userService = ServiceFinderProxy.findService(IUserService::class.java)
        }

        return userService
    }

    private fun getBackendLogService(): IBackendLogService? {
        if (backendLogService == null) {
            backendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
        }

        return backendLogService
    }

    /**
     * createRequestInfo runs as soon as request is called, because it is the argument to
     * Tasker.just, so header building happens before the task is subscribed.
     */
    override fun request(info: GatewayRequestInfo): ITask<GatewayRespondInfo> {
        return Tasker.just(createRequestInfo(info))
                .map { createContext(it) }
                .taskMap { sendAndReceive(it) }
                .map { buildRespondInfoFromContext(it) }
                .doOnError(ErrorConverter)
                .toTask()
    }

    /**
     * Every step works on the same context; only transform's message is passed on, to
     * applyResponseInfo, and the chain ends with the context returned by checkResponseCode.
     */
    private fun sendAndReceive(context: NetEntireContext): ITask<NetEntireContext> {

        return Tasker.empty<Unit>()
                .map { logRequestInfo(context) }
                .taskMap { connector.transform(context) }
                .map { applyResponseInfo(context, it) }
                .map { connector.unPackData(context) }
                .map { logResponseInfo(context) }
                .map { checkResponseCode(context) }
                .doOnError { error -> handleError(error, context) }
                .toTask()
    }

    /**
     * Records the failure in the open trace and closes it, then re-emits the same error so
     * ErrorConverter still receives it.
     */
    private fun handleError(error: Throwable, context: NetEntireContext): ITask<NetEntireContext> {
        return Tasker.just(Func0 {
            val networkDetail = getBackendLogService()!!.networkDetector.getLogInfo(context.uniqueKey.toString())
            if (networkDetail != null && !context.reqInfo.isOneWay) {
                networkDetail.net_error_stack = ExHandleUtils.exMsg(error)
                networkDetail.isSuccess = false
                // end trace
                getBackendLogService()!!.networkDetector.end(context.uniqueKey.toString())
            }
        })
                .toError<NetEntireContext>(error)
                .toTask()
    }

    /**
     * Codes are grouped into exception kinds, for example "102" becomes an IP-banned error, "231"
     * a token error and any unlisted code such as "999" a generic request error; each carries the
     * code parsed as an Int.
     */
    private fun checkResponseCode(context: NetEntireContext): NetEntireContext {
        //忽略OneWay
        if (context.rspInfo.isOneWay) {
            return context
        }

        contextJson = context.toJsonObject()

        Agl.d { Tuple2<String, Array<Any>>("(checkResponse) %s", arrayOf(context.toJsonString())) }

        if (!context.isRespondOK) {
            when (context.gwCode) {
                "100", "101", "237", "259", "260",
                "250", "251", "252", "253", "254",
                "255", "256" -> throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(context.gwCode.toInt())
                "102" -> throw IGatewayService.GatewayExFactory.SG_GATEWAY_IP_BANNED.create(context.gwCode.toInt())
                "230", "231", "232", "233" -> throw IGatewayService.GatewayExFactory.SG_GATEWAY_TOKEN_ERROR.create(context.gwCode.toInt())
                else -> throw IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(context.gwCode.toInt())
            }
        }

        return context
    }

    /**
     * A GatewayEx passes through unchanged; any other throwable is wrapped as the unknown-gateway
     * error.
     */
    private object ErrorConverter : Func1<ITask<GatewayRespondInfo>, Throwable> {
        override fun call(e: Throwable): ITask<GatewayRespondInfo> {
            return Tasker.error(if (e is GatewayEx) e else IGatewayService.GatewayExFactory.SG_GATEWAY_UNKNOWN.create(e))
        }
    }

    /**
     * Closes the trace opened by logRequestInfo, but here one-way is judged from the response flag
     * rather than the request flag.
     */
    private fun logResponseInfo(context: NetEntireContext) {
        //忽略OneWay
        if (context.rspInfo.isOneWay) {
            return
        }

        val networkDetail = getBackendLogService()!!.networkDetector.getLogInfo(context.uniqueKey.toString())
        if (networkDetail != null) {
            networkDetail.rsp_compress = context.rspInfo.compressMethod.name
            networkDetail.rsp_crypt = context.rspInfo.dataHandleType.name
            networkDetail.setNetworkContext(context.toJsonString())
            networkDetail.isSuccess = context.isRespondOK
            // end trace
            getBackendLogService()!!.networkDetector.end(context.uniqueKey.toString())
        }
    }

    /**
     * Replaces the context's response info with a fresh copy of the reply's compression,
     * data-handling, body bytes, metadata and one-way flag, ready for unPackData.
     */
    private fun applyResponseInfo(context: NetEntireContext, message: MessageProtos.Message) {
        val info = ResponseInfo()
        info.compressMethod = message.compress
        info.dataHandleType = message.datahandle
        info.data = message.body.toByteArray()
        info.header = message.metadataMap
        info.isOneWay = message.isOneway

        context.rspInfo = info
    }

    private fun logRequestInfo(context: NetEntireContext) {
        // Requests to "sdkerr" and one-way requests start no trace, so logResponseInfo and
        // handleError find no log entry for them and skip the end call.
        if ("sdkerr" == context.reqInfo.servicePath || context.reqInfo.isOneWay) {
            return
        }

        // Fields are filled from the context and connector before sending, so they describe the
        // request as it leaves.
        val networkDetail = IBackendLogService.NetworkLogInfo()
        networkDetail.req_ip = NetworkUtils.getIPAddress(true)
        networkDetail.req_path = context.reqInfo.servicePath
        networkDetail.req_net_type = NetworkUtils.getNetworkType().name
        networkDetail.req_host = context.host
        networkDetail.req_port = context.port.toString()
        networkDetail.req_gwkey = connector.gwKey
        networkDetail.req_compress = context.reqInfo.compressMethod.name
        networkDetail.req_crypt = context.reqInfo.dataHandleType.name

        contextJson = context.toJsonObject()

        networkDetail.setNetworkContext(context.toJsonString())
        // start trace
        getBackendLogService()!!.networkDetector.start(context.uniqueKey.toString(), networkDetail)
    }

    /**
     * A game token in the reply is stored with the user service first, so later requests send it
     * as Gw-Token.
     */
    private fun buildRespondInfoFromContext(context: NetEntireContext): GatewayRespondInfo {
        if (context.hasGameToken()) {
            getUserService()!!.updateGameToken(context.gameToken)
        }

        val info = GatewayRespondInfo()
        info.header.putAll(context.rspInfo.header)
        // The body is decoded as UTF-8.
        info.body = String(context.rspInfo.data, Charsets.UTF_8)

        return info
    }

    private fun createContext(info: RequestInfo): NetEntireContext {
        // The argument is this processor's hash code, so every context made by one processor gets
        // the same value.
        val context = NetEntireContext(hashCode())
        context.setReqInfo(info)
        context.port = connector.routerManager.port
        context.host = connector.routerManager.host
        return context
    }

    private fun createRequestInfo(info: GatewayRequestInfo): RequestInfo {
        // Replaces a null path on the caller's own object, so both the signature and the
        // RequestInfo see an empty string.
        if (info.servicePath == null) {
            info.servicePath = ""
        }

        val reqInfo = RequestInfo()
        fillHeaders(reqInfo, info)

        val dataProcessor = connector.dataProcessor
        reqInfo.compressMethod = dataProcessor.compressType
        reqInfo.dataHandleType = dataProcessor.encryptType
        reqInfo.servicePath = info.servicePath
        reqInfo.httpPath = info.httpPath
        reqInfo.data = info.bodyByte
        reqInfo.isOneWay = info.isOneWay

        return reqInfo
    }

    /**
     * Caller headers with null or empty values are dropped; the Gw- headers added after them
     * replace any caller header of the same name.
     */
    private fun fillHeaders(reqInfo: RequestInfo, info: GatewayRequestInfo) {
        reqInfo.header = HashMap<String, String>()

        val header = info.header
        for ((key, value) in header) {
            if (!TextUtils.isEmpty(value)) {
                reqInfo.header.put(key, value)
            }
        }

        if (info.isSign) {
            // The signature is computed from the caller's original headers, including ones dropped
            // above for empty values.
            reqInfo.header.put("Gw-Sign", signRequest(info))
        }
        if (!TextUtils.isEmpty(getUserService()!!.gameToken)) {
            reqInfo.header.put("Gw-Token", getUserService()!!.gameToken)
        }
        // Value is the current timestamp, "@", and the cached device UUID.
        reqInfo.header.put("Gw-Nonce",
                DateUtil.timestamp(false).toString() + "@" + DeviceUtil.getCachedUUID())
        reqInfo.header.put("Gw-Angry-Version", getPackageInnerService()!!.sdkVersion)
    }

    /**
     * Builds the string to sign as method, lowercase MD5 hex of the body, each caller header whose
     * name starts with "Gw-" in any case as lowercased "name:value" sorted by name, and the
     * service path, joined by newlines. For example "POST" with headers Gw-B=2 and gw-a=1 yields
     * "POST\n<md5>\ngw-a:1\ngw-b:2\n" followed by the path.
     */
    private fun signRequest(info: GatewayRequestInfo): String {
        val sb = StringBuilder()
        sb.append(info.method + "\n")
        sb.append(EncryptUtils.encryptMD5ToString(info.bodyByte).lowercase(Locale.US) + "\n")

        val gwHeaders = HashMap<String, String>()
        val keys = ArrayList<String>()
        val header = info.header
        for ((key, value) in header) {
            // Two names differing only in case both land in keys but share one map entry, so that
            // line is appended twice with the later value.
            if (key.startsWith("Gw-", true)) {
                keys.add(key.lowercase(Locale.US))
                gwHeaders.put(key.lowercase(Locale.US), value)
            }
        }
        keys.sort()
        for (key in keys) {
            sb.append(key + ":" + gwHeaders[key] + "\n")
        }

        sb.append(info.servicePath)

        // An empty app secret is replaced by "unknown" as the HMAC key.
        val appSecret = getPackageInnerService()!!.appSecret
        val content = sb.toString()
        val key = (if (TextUtils.isEmpty(appSecret)) "unknown" else appSecret).toByteArray()
        val value = (if (TextUtils.isEmpty(content)) "unknown" else content).toByteArray()

        // HMAC-SHA1 of the content, Base64-encoded with Android's DEFAULT flags, which add line
        // breaks, including a trailing newline.
        return String(Base64.encode(EncryptUtils.encryptHmacSHA1(value, key), Base64.DEFAULT))
    }
}
