/*
 * Turns a gateway request into a TCP exchange and the reply back into a GatewayRespondInfo. The
 * caller's request is copied into a RequestInfo with filtered headers, an optional signature, a
 * token and a nonce. It is wrapped in a NetEntireContext carrying the router's host and port, sent
 * through the connector, unpacked and checked. Each step runs in a Tasker chain, so a throw in any
 * step skips the rest and reaches the error handlers. A network log entry is started before the
 * send and ended after it, keyed by the context's unique key, and the services used are looked up
 * lazily and cached in nullable fields.
 */
package com.dc.angry.gateway.processor

import android.text.TextUtils
import android.util.Base64
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.aop.ano.MonitorField
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.func.Func0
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
import java.util.Locale

class TcpRequestProcessor(private val connector: IGatewayTcpConnector) : IRequestProcessor {
    private var mPackageInnerService: IPackageInnerService? = null
    /**
     * Looked up on first read and cached in mPackageInnerService; if findService gives null, the
     * field stays null and the !! throws on every read.
     */
    private val packageInnerService: IPackageInnerService
        get() {
            if(mPackageInnerService == null){
                mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
            }
            return mPackageInnerService!!
        }

    private var mUserService: IUserService? = null
    private val userService: IUserService
        get() {
            if(mUserService == null){
                mUserService = ServiceFinderProxy.findService(IUserService::class.java)
            }
            return mUserService!!
        }

    private var mBackendLogService: IBackendLogService? = null
    private val backendLogService: IBackendLogService
        get() {
            if(mBackendLogService == null){
                mBackendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
            }
            return mBackendLogService!!
        }

    @MonitorField
    private var mReqContextJson: JSONObject? = null

    /**
     * The final error handler keeps a GatewayEx as it is and wraps any other Throwable in
     * SG_GATEWAY_UNKNOWN, so callers only see gateway exceptions.
     */
    override fun request(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo> {
        return Tasker.just(createRequestInfo(info))
                .map { req -> createNetContext(req) }
                .taskMap { ctx: NetEntireContext -> executeRequest(ctx) }
                .map { ctx: NetEntireContext -> createEngineRespondInfo(ctx) }
                .doOnError { e: Throwable -> Tasker.error<IGatewayService.GatewayRespondInfo>(if (e is IGatewayService.GatewayEx) e else IGatewayService.GatewayExFactory.SG_GATEWAY_UNKNOWN.create(e)) }
                .toTask()
    }

    /**
     * Order matters: the log entry starts before the send, and createRespondInfo must fill
     * ctx.rspInfo before unPackData and monitorRespondEnd read it. The entry is ended with
     * isSuccess taken from isRespondOK before checkRespondData throws, so a rejected reply is
     * still logged.
     */
    private fun executeRequest(ctx: NetEntireContext): ITask<NetEntireContext> {
        return Tasker
                .empty<Unit>()
                .map { monitorRequestBefore(ctx) }
                .taskMap { connector.transform(ctx) }
                .map { createRespondInfo(ctx, it) }
                .map { connector.unPackData(ctx) }
                .map { monitorRespondEnd(ctx) }
                .map { checkRespondData(ctx) }
                .doOnError { e: Throwable -> preDealWithError(e, ctx) }
                .toTask()
    }

    /**
     * Closes the network log entry with the error stack and then re-raises the same error, so
     * logging never swallows a failure. One-way requests start no entry, so none is closed here.
     */
    private fun preDealWithError(e: Throwable, ctx: NetEntireContext): ITask<NetEntireContext> {
        return Tasker.just(Func0 {
            val info = backendLogService.networkDetector.getLogInfo(ctx.uniqueKey.toString())
            // The entry can be absent, as for the sdkerr path, which never starts one, so the null
            // check comes first.
            if (info != null && !ctx.reqInfo.isOneWay) {
                info.net_error_stack = ExHandleUtils.exMsg(e)
                info.isSuccess = false
                backendLogService.networkDetector.end(ctx.uniqueKey.toString())
            }
        }).toError<NetEntireContext>(e).toTask()
    }

    private fun checkRespondData(ctx: NetEntireContext): NetEntireContext {
        // Replies flagged one-way skip the gateway code check and pass straight through.
        if (ctx.rspInfo.isOneWay) return ctx
        mReqContextJson = ctx.toJsonObject()
        Agl.d { Tuple2("(checkResponse) %s", arrayOf(ctx.toJsonString())) }
        // 判断网关的错误码
        if (!ctx.isRespondOK) {
            if ("100" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(100)
            } else if ("101" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(101)
            } else if ("102" == ctx.gwCode) { // 黑名单 IP
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_IP_BANNED.create(102)
            } else if ("230" == ctx.gwCode || "231" == ctx.gwCode || "232" == ctx.gwCode || "233" == ctx.gwCode) { // token 问题
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_TOKEN_ERROR.create(ctx.gwCode.toInt())
            } else if ("237" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(237)
            } else if ("250" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(250)
            } else if ("251" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(251)
            } else if ("252" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(252)
            } else if ("253" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(253)
            } else if ("254" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(254)
            } else if ("255" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(255)
            } else if ("256" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(256)
            } else if ("259" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(259)
            } else if ("260" == ctx.gwCode) {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(260)
            } else {
                throw IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(ctx.gwCode!!.toInt())
            }
        }
        return ctx
    }

    /**
     * Closes the entry that monitorRequestBefore started, adding the reply's compression, crypt
     * type and full context; skipped for one-way replies.
     */
    private fun monitorRespondEnd(ctx: NetEntireContext) {
        if (ctx.rspInfo.isOneWay) return
        val info = backendLogService.networkDetector.getLogInfo(ctx.uniqueKey.toString())
        if (info != null) {
            info.rsp_compress = ctx.rspInfo.compressMethod.name
            info.rsp_crypt = ctx.rspInfo.dataHandleType.name
            info.setNetworkContext(ctx.toJsonString())
            info.isSuccess = ctx.isRespondOK
            backendLogService.networkDetector.end(ctx.uniqueKey.toString())
        }
    }

    /**
     * Copies the protobuf message into a fresh ResponseInfo and stores it on ctx; it returns Unit,
     * so the later steps use the captured ctx rather than a passed value.
     */
    private fun createRespondInfo(ctx: NetEntireContext, msg: MessageProtos.Message) {
        val info = ResponseInfo()
        info.compressMethod = msg.compress
        info.dataHandleType = msg.datahandle
        info.data = msg.body.toByteArray()
        info.header = msg.metadataMap
        info.isOneWay = msg.isOneway
        ctx.rspInfo = info
    }

    private fun monitorRequestBefore(ctx: NetEntireContext) {
        // Requests to the "sdkerr" path start no network log entry, so that error reporting is not
        // itself monitored; nor do one-way requests, which get no reply to end it.
        if ("sdkerr" == ctx.reqInfo.servicePath || ctx.reqInfo.isOneWay) return
        val networkLogInfo = IBackendLogService.NetworkLogInfo()
        networkLogInfo.req_ip = NetworkUtils.getIPAddress(true)
        networkLogInfo.req_path = ctx.reqInfo.servicePath
        networkLogInfo.req_net_type = NetworkUtils.getNetworkType().name
        networkLogInfo.req_host = ctx.host
        networkLogInfo.req_port = ctx.port.toString()
        networkLogInfo.req_gwkey = connector.gwKey
        networkLogInfo.req_compress = ctx.reqInfo.compressMethod.name
        networkLogInfo.req_crypt = ctx.reqInfo.dataHandleType.name
        mReqContextJson = ctx.toJsonObject()
        networkLogInfo.setNetworkContext(ctx.toJsonString())
        // The entry is keyed by ctx.uniqueKey as a string; monitorRespondEnd and preDealWithError
        // look it up by the same key.
        backendLogService.networkDetector
                .start(ctx.uniqueKey.toString(), networkLogInfo)
    }

    /**
     * Runs only after checkRespondData has passed. A game token in the reply replaces the user's
     * stored one, which addRequestHeader then sends as Gw-Token on later requests. The body bytes
     * are decoded with the platform default charset.
     */
    private fun createEngineRespondInfo(ctx: NetEntireContext): IGatewayService.GatewayRespondInfo {
        if (ctx.hasGameToken()) {
            userService.updateGameToken(ctx.gameToken)
        }
        val info = IGatewayService.GatewayRespondInfo()
        info.header.putAll(ctx.rspInfo.header)
        info.body = String(ctx.rspInfo.data)
        return info
    }

    /**
     * Host and port are read from the router manager when the context is built, so the log records
     * where this request was aimed.
     */
    private fun createNetContext(req: RequestInfo): NetEntireContext {
        val ctx = NetEntireContext(this.hashCode())
        ctx.reqInfo = req
        ctx.port = connector.routerManager.port
        ctx.host = connector.routerManager.host
        return ctx
    }

    private fun createRequestInfo(info: IGatewayService.GatewayRequestInfo): RequestInfo {
        // A null servicePath becomes the empty string on the caller's own info object, so both
        // req.servicePath and the signature in genSign see the same value.
        info.servicePath = info.servicePath?:""
        val req = RequestInfo()
        addRequestHeader(req, info)
        // Compression and encryption types come from the connector's data processor, not from the
        // caller.
        val processor = connector.dataProcessor
        req.compressMethod = processor.compressType
        req.dataHandleType = processor.encryptType
        req.servicePath = info.servicePath
        req.httpPath = info.httpPath
        req.data = info.bodyByte
        req.isOneWay = info.isOneWay
        return req
    }

    /**
     * Header values that are null or empty are dropped. Gw-Sign, Gw-Token and Gw-Nonce are set
     * after the copy, so they replace any caller headers with the same names.
     */
    private fun addRequestHeader(req: RequestInfo, info: IGatewayService.GatewayRequestInfo) {
        req.header = HashMap()
        info.header.forEach { entry ->
            val value = entry.value
            if (!TextUtils.isEmpty(value)) {
                req.header.put(entry.key, value)
            }
        }

        // The signature is computed from info.header, not req.header. It therefore covers the
        // caller's Gw- headers, including ones with empty values, and none of the three headers
        // added here.
        if (info.isSign) {
            req.header["Gw-Sign"] = genSign(info)
        }
        if (!TextUtils.isEmpty(userService.gameToken)) {
            req.header["Gw-Token"] = userService.gameToken
        }
        // The nonce is the timestamp joined to the cached device UUID with "@".
        req.header["Gw-Nonce"] = DateUtil.timestamp(false).toString() + "@" + DeviceUtil.getCachedUUID()
    }

    /**
     * HMAC-SHA1 over method, body MD5, sorted Gw- headers and service path, Base64 encoded.
     */
    private fun genSign(info: IGatewayService.GatewayRequestInfo): String {
        val sb = StringBuilder()
        sb.append(info.method).append("\n")
        sb.append(EncryptUtils.encryptMD5ToString(info.bodyByte).lowercase(Locale.US)).append("\n")
        val gwHeaders = HashMap<String, String>()
        val keys = ArrayList<String>()
        // Names are matched case-insensitively and lowercased. If "Gw-Foo" and "gw-foo" are both
        // present, the map keeps the later value and keys holds the name twice, so its line
        // appears twice.
        info.header.forEach {
            if (it.key.startsWith("Gw-", true)) {
                keys.add(it.key.lowercase(Locale.US))
                gwHeaders[it.key.lowercase(Locale.US)] = it.value
            }
        }
        // Sorting makes the string independent of map iteration order. For example, Gw-Token:t and
        // Gw-App:a become the lines "gw-app:a" and then "gw-token:t", after the method and body
        // digest lines.
        keys.sort()
        keys.forEach {
            sb.append(it + ":" + gwHeaders[it] + "\n")
        }
        sb.append(info.servicePath)
        val appSecret: String = packageInnerService.appSecret ?: "alice"
        // HMAC-SHA1 keyed with the package app secret's bytes, falling back to a fixed string when
        // none is set; the raw digest is Base64 encoded, then turned into a String as UTF-8.
        return Base64.encode(EncryptUtils.encryptHmacSHA1(sb.toString().toByteArray(), appSecret.toByteArray()), Base64.DEFAULT).toString(Charsets.UTF_8)
    }
}
