/*
 * Keeps one TCP client open to the gateway and sends requests over it as protobuf messages.
 * connect() builds a client for the lowest-delay IP and sends a handshake carrying a client public
 * key. It takes the first reply as the server key response, and only then treats the link as
 * connected. transform() makes sure a connection exists, compresses and encrypts the body with the
 * keys of the current client, and sends the message. It also stores an await in mReqAwaitMap under
 * the message id, which tcpDataRespond, a timeout, a send cancel or a disconnect later removes.
 * init(tcpConfig) must run before connect, start, transform or getConfig, because they read the
 * lateinit config.
 */
package com.dc.angry.gateway.connector

import android.text.TextUtils
import android.util.SparseArray

import com.dc.angry.api.aop.ano.BaseMonitor
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.ITcpMonitor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IPushInnerService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.manager.AbstractAwaitManager
import com.dc.angry.base.arch.manager.DefaultAwaitManager
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRequestProcessor
import com.dc.angry.gateway.api.IRouterManager
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.RouteItemData
import com.dc.angry.gateway.bean.TcpClientConfig
import com.dc.angry.gateway.bean.TcpSendStatusAdapter
import com.dc.angry.gateway.exception.ConnectException
import com.dc.angry.gateway.exception.IgnoreException
import com.dc.angry.gateway.exception.RouterException
import com.dc.angry.gateway.processor.NetworkDataProcessor
import com.dc.angry.gateway.processor.TcpRequestProcessor
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos
import com.google.protobuf.ByteString
import com.vilyever.socketclient.DcTcpClient

import java.util.concurrent.TimeUnit

/**
 * 网关 Tcp 连接器
 */
class GatewayTcpConnector(isMainConnector: Boolean) : IGatewayTcpConnector {

    /**
     * Set only by init(); reading it earlier throws UninitializedPropertyAccessException, and
     * connect reads its timeouts, retry count, framing and heartbeat settings.
     */
    private lateinit var tcpConfig: TcpClientConfig

    /**
     * Source of host, port, region choice and the optimized/changed flags that decide whether
     * connect() and transform() must reconnect.
     */
    private lateinit var mRouterManager: IRouterManager

    /**
     * Holds key state per client, keyed by the client's hashCode. The handshake generates and
     * completes that state, and the request and reply bodies use it to encrypt and decrypt.
     */
    private lateinit var mDataProcessor: NetworkDataProcessor

    /**
     * Replaced by prepareTcpClient on every connect attempt; the previous instance is disconnected
     * first.
     */
    private var tcpClient: DcTcpClient? = null

    private var mPushInnerService: IPushInnerService? = null

    /**
     * Returned by getRequester and built with this connector in the init block.
     */
    @BaseMonitor
    private val mRequestProcessor: TcpRequestProcessor

    private var mPackageService: IPackageService? = null

    private var mTcpMonitor: ITcpMonitor? = null

    private var mPackageInnerService: IPackageInnerService? = null

    ///等待通道存储
    private val mReqAwaitMap: SparseArray<IAwait<MessageProtos.Message>> = SparseArray()

    /**
     * Becomes true only after the handshake reply is parsed, not when the socket opens, and turns
     * false on any disconnect; it gates delivery of normal replies.
     */
    private var mIsTcpConnected = false

    /**
     * Set when an attempt reaches the socket stage and cleared on success or failure, except by a
     * call that was itself rejected because of it.
     */
    private var isGatewayConnecting = false

    /**
     * Fully usable only when the socket is up, the handshake is done and the route table is
     * optimized; transform skips reconnecting only in this state.
     */
    override fun isConnectedNow(): Boolean = tcpClient != null && tcpClient!!.isConnected
            && mIsTcpConnected && mRouterManager.isRouterOptimized

    // 已连接但路由表尚未优化
    private val isConnectedWithoutOptimize: Boolean
        get() = tcpClient != null && tcpClient!!.isConnected && mIsTcpConnected && !mRouterManager.isRouterOptimized

    override fun getDataProcessor(): IDataProcessor = mDataProcessor

    /**
     * The router manager receives this connector and the main-connector flag, so each connector
     * has its own route state.
     */
    init {
        this.mRouterManager = GatewayRouterManager(this, isMainConnector)
        this.mDataProcessor = NetworkDataProcessor()
        this.mRequestProcessor = TcpRequestProcessor(this)
    }

    /**
     * Must precede connect, start, transform and getConfig; also prepares the data processor.
     */
    override fun init(tcpConfig: TcpClientConfig) {
        this.tcpConfig = tcpConfig
        mDataProcessor.init()
    }

    override fun getConfig(): TcpClientConfig {
        return tcpConfig
    }

    /**
     * Plain string concatenation with no separator: the app key directly followed by the region
     * id. transform uses it as the default Gw-Key header.
     */
    override fun getGwKey(): String {
        return getPackageService().getAppKey() + mRouterManager.regionId
    }

    override fun getRouterManager(): IRouterManager {
        return mRouterManager
    }

    override fun getRequester(): IRequestProcessor {
        return mRequestProcessor
    }


    /**
     * Delegates region choice to the router manager and tells the monitor about a connection only
     * when that task succeeds.
     */
    override fun chooseRegion(region: String): ITask<Unit> {
        return Tasker.from(mRouterManager.chooseSpecifyRegion(region))
                .map { mTcpMonitor?.onConnected(); it}
                .toTask()
    }

    ///遍历tcp的线路，决定选择哪条线路来作为TCP连接的线路
    @Synchronized
    override fun connect(): ITask<Unit> {
        // Set when this call is turned away because another connect runs, which keeps the flag.
        var isRejected = false
        // The steps run in order: reject or short-circuit, build a client, open the socket and
        // handshake, retry ConnectException up to retry_time, optimize the region if needed, then
        // map errors and clear the flags.
        return Tasker.empty<Unit>()
                .detect { _, isIgnore ->
                    if (isGatewayConnecting && !isIgnore) {
                        // Marks this call as rejected, so its error handler leaves
                        // isGatewayConnecting set for the attempt already running.
                        isRejected = true
                        // Another attempt is running, so this call fails at once with error code
                        // 908 and creates no client.
                        throw IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(908)
                    }
                    if (tcpClient != null && tcpClient!!.isConnected && mIsTcpConnected
                            && !mRouterManager.isRouterChanged) {
                        // Already connected and the route is unchanged; the IgnoreException
                        // handler below turns this into success without reconnecting.
                        throw IgnoreException()
                    }
                }
                .runOnSubThread(UIHandler.sub())
                .map { prepareTcpClient() }
                .hookMap({ client, await ->

                    isGatewayConnecting = true
                    // Holds the single await of this attempt. Every callback and timer checks
                    // isEmpty, so once the await is completed, a late timeout or callback does
                    // nothing.
                    val manager = DefaultAwaitManager<Unit>()
                    ///定义连接超时执行项 - START
                    val connectTimeoutTask = object : ThreadUtils.SimpleTask<Any>() {
                        // Fires connect_timeout milliseconds after the socket attempt starts
                        // unless onConnected cancels it. It disconnects and fails with
                        // ConnectException 907, which retryWhen may retry.
                        override fun exec() {
                            if (manager.isEmpty()) {
                                return
                            }
                            Agl.lm("--网络--连接--超时--")
                            client!!.disconnect()
                            manager.withError(ConnectException(907))
                        }
                    }
                    ///定义发送超时执行项 - START
                    val requestTimeoutTask = object : ThreadUtils.SimpleTask<Any>() {
                        // Started once the handshake is sent and cancelled by the first response.
                        // If no reply comes in time it disconnects and fails with ConnectException
                        // 912.
                        override fun exec() {
                            if (manager.isEmpty()) {
                                return
                            }
                            Agl.lm("--网络--发送--超时--")
                            client!!.disconnect()
                            manager.withError(ConnectException(912))
                        }
                    }

                    // The await is offered before the timer starts, so a timeout always finds
                    // something to fail.
                    manager.offer(await)
                    val timeout = tcpConfig.connect_timeout
                    // With connect_timeout 5000 the timer fires five seconds after scheduling;
                    // this runs apart from the client's own 6000 ms connect timeout set in
                    // prepareTcpClient.
                    ThreadUtils.executeByCachedWithDelay(
                            connectTimeoutTask, timeout.toLong(), TimeUnit.MILLISECONDS)

                    val listener = object : DcTcpClient.ConnectStatusListener {
                        // Socket is up but the gateway handshake is not yet done. The handshake
                        // reply gets the same connect_timeout budget through the request timer.
                        override fun onConnected() {
                            if (manager.isEmpty()) {
                                return
                            }
                            connectTimeoutTask.cancel()
                            tcpSocketConnected(client!!, manager)
                            ThreadUtils.executeByCachedWithDelay(
                                    requestTimeoutTask, tcpConfig.connect_timeout.toLong(), TimeUnit.MILLISECONDS)

                        }

                        // The listener stays attached after connecting, so every later drop of
                        // this client also passes through here.
                        override fun onDisconnected(event: DcTcpClient.DisconnectedEvent) {
                            tcpSocketDisconnected(event)
                        }

                        // While the manager still holds the await, the first frame is taken as the
                        // handshake reply. After that, frames are routed as request replies or
                        // pushes, but only once the handshake has succeeded.
                        override fun onResponse(data: ByteArray?) {
                            if (data == null) {
                                Agl.e("--- client respond is null ---")
                                return
                            }
                            if (!manager.isEmpty()) {
                                requestTimeoutTask.cancel()
                                ///连接请求 TCP 返回
                                tcpGatewayConnectRespond(client, manager, data)
                            } else {
                                ///网关普通数据请求 TCP 返回
                                if (mIsTcpConnected) {
                                    // The client's hashCode is the id under which the data
                                    // processor keeps this client's keys and which pushes are
                                    // tagged with.
                                    tcpDataRespond(client.hashCode(), data)
                                }
                            }
                        }
                    }

                    // Starts the socket; the task completes later through the await via the
                    // callbacks above.
                    client!!.connect(listener)

                })
                /// 连接异常时按配置次数重试
                .retryWhen({ e, retries -> if (ConnectException::class.java.isAssignableFrom(e.javaClass) && retries < tcpConfig.retry_time) Tasker.success(Unit) else Tasker.error(e) })
                .repeatWithReset { _ ->
                    if (mRouterManager.isRouterOptimized) {
                        // When the route is already optimized, IgnoreException ends this step, and
                        // the handler below turns it into success.
                        Tasker.error(IgnoreException())
                    } else {
                        // Optimizes the region; on failure the current client is disconnected and
                        // the error is passed on.
                        Tasker.from(mRouterManager.optimizeRegion())
                                .doOnError { e ->
                                    tcpClient?.disconnect()
                                    Tasker.error<RouteItemData>(e)
                                }
                                .toTask()
                    }
                }
                .doOnError(IgnoreException::class.java) { Tasker.success(Unit) }
                .doOnError { e ->
                    ///错误都是连接失败了
                    if (!isRejected) isGatewayConnecting = false
                    // Every remaining error is a connect failure, which is logged and wrapped.
                    Agl.logCode(ExHandleUtils.exMsg(e))
                    // Keeps the code carried by a gateway, connect or router exception. Other
                    // exceptions leave it null, and the original error becomes the cause of
                    // SG_GATEWAY_DISCONNECT.
                    var code: Int? = null
                    if (e is IGatewayService.GatewayEx) {
                        code = e.getPluginCode()
                    } else if (e is ConnectException) {
                        code = e.code
                    } else if (e is RouterException) {
                        code = e.code
                    }
                    Tasker.error<Unit>(
                            IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT
                                    .create(e, code, null)
                    )
                }
                .map {
                    //connected ok
                    isGatewayConnecting = false
                    // Reached on both a fresh connection and the already-connected short-circuit;
                    // both clear the flag and reset the router manager.
                    mRouterManager.reset()
                }
                .toTask()
    }

    ////
    ////  TCP SOCKET 连接回调
    ////

    ///连接成功
    private fun tcpSocketConnected(client: DcTcpClient, cache: AbstractAwaitManager<Unit>) {
        // Handshake frame with id 1 and no compression or data handling. Its metadata carries this
        // client's generated public key and the plain app key.
        val msg = MessageProtos.Message.newBuilder()
                .setId(1)
                .setType(MessageProtos.MessageType.REQ)
                .setCompress(MessageProtos.CompressType.NONE_COMPRESS)
                .setDatahandle(MessageProtos.DataHandleType.NONE_HANDLE)
                .putMetadata("Gw-Cpub", mDataProcessor.genCPub(client.hashCode()))
                .putMetadata("Gw-Key", getPackageService().getAppKey())
                .build()

        // Log arguments are built inside the lambda, so they are formatted only when debug logging
        // runs it.
        Agl.d { Tuple2("host:%s\nport:%s\n" + msg.toString(), arrayOf(mRouterManager.host, mRouterManager.port)) }
        try {
            // A send failure disconnects and fails the attempt with that exception; retryWhen
            // retries only ConnectException.
            client.send(msg.toByteArray())
        } catch (e: Exception) {
            client.disconnect()
            cache.withError(e)
        }

    }

    private fun tcpGatewayConnectRespond(client: DcTcpClient, await: AbstractAwaitManager<Unit>, data: ByteArray) {
        try {
            // A missing Gw-Spub entry makes the String cast throw, which lands in the catch,
            // disconnects and fails the attempt.
            val message = MessageProtos.Message.parseFrom(data)
            val serverPub = message.metadataMap["Gw-Spub"] as String
            mDataProcessor.setupSPub(client.hashCode(), serverPub)

            Agl.lm("--网络--连接--成功--")

            //connected from here
            mIsTcpConnected = true
            // The router manager learns of the connection only after the server key is stored and
            // the link is marked connected.
            mRouterManager.connected()
            await.withSuccess(Unit)
        } catch (e: Exception) {
            client.disconnect()
            await.withError(e)
        }

    }

    ///tcp断开
    private fun tcpSocketDisconnected(event: DcTcpClient.DisconnectedEvent) {
        // Cleared first, so onResponse stops routing frames before the pending requests are failed
        // with code 911.
        mIsTcpConnected = false
        clearAllAWaiterAsError()

        // Manual disconnects are only logged; other drops also notify the monitor.
        if (event.isManualDisconnect) {
            Agl.lm("--手动--断开--TCP--: %s", event.reason)
        } else {
            mTcpMonitor?.onDisconnected()
            Agl.lm("--网关--断开--TCP--: %s", event.reason)
        }
    }


    /**
     * Notifies the monitor directly, because tcpSocketDisconnected skips the monitor for events
     * flagged as manual.
     */
    override fun disConnect() {
        tcpClient?.disconnect()
        mTcpMonitor?.onDisconnected()
    }

    override fun registerMonitor(monitor: ITcpMonitor) {
        this.mTcpMonitor = monitor
    }

    override fun removeMonitor() {
        this.mTcpMonitor = null
    }

    /**
     * Wraps connect() with monitor callbacks: onConnected on success, or onDisconnected with the
     * error passed on.
     */
    override fun start(): ITask<Unit> = Tasker.from(connect())
            .map { mTcpMonitor?.onConnected(); it }
            .doOnError {
                mTcpMonitor?.onDisconnected()
                Tasker.error(it)
            }
            .toTask()


    ////
    ////  TCP 连接数据交享
    ////

    private fun prepareTcpClient(): DcTcpClient {

        // Dropping the old client fires its onDisconnected, which fails every waiting request
        // before the new client exists.
        tcpClient?.disconnect()

        // Connects to the lowest-delay IP that the router manager picks, on its current port.
        val ip = mRouterManager.prepareMinDelayIp()
        val port = mRouterManager.port

        // Frames use a length prefix of bytesOfLength bytes and the configured magic header; the
        // connect timeout is fixed at 6000 ms.
        val builder = DcTcpClient.DcClientBuilder(ip, port).setConnectTimeout(6000)
                .setBytesThatIndicateDataLength(tcpConfig.bytesOfLength)
                .setMagicNumber(tcpConfig.header)
                .setHeartbeatInterval(tcpConfig.heart_beat_interval)

        // Heartbeats are sent only with keep_connection. The predicate reports whether a received
        // frame is a heartbeat, and a frame that cannot be parsed counts as not one.
        if (tcpConfig.keep_connection) {
            builder.setHeartbeatData(tcpConfig.heartBeatBytes) { data ->
                try {
                    val message = MessageProtos.Message.parseFrom(data)
                    val isHeartbeat = message.isHeartbeat
                    if (isHeartbeat) {
                        Agl.lm("--网络--连接--心跳包--")
                    }
                    isHeartbeat
                } catch (e: Exception) {
                    false
                }
            }
        }

        // Stored before returning, so later sends, disconnects and client ids all refer to this
        // instance.
        tcpClient = builder.build()
        Agl.d("prepare connect to: \n\t ip = " + mRouterManager.host + "\n\t port = " + mRouterManager.port)
        return tcpClient!!
    }

    ////
    ////  数据拦截器
    ////

    //拆包上下文数据
    override fun unPackData(ctx: NetEntireContext) {

        // Empty or one-way responses carry nothing to unpack, so they pass through unchanged.
        if (EmptyUtil.isEmpty(ctx.rspInfo.data) || ctx.rspInfo.isOneWay) {
            return
        }

        // decrypt
        ctx.rspInfo.data = mDataProcessor.decrypt(ctx.tcpClientId, ctx.rspInfo.dataHandleType, ctx.rspInfo.data)

        // decompress
        ctx.rspInfo.data = mDataProcessor.decompress(ctx.rspInfo.compressMethod, ctx.rspInfo.data)
    }


    /// 返回 $ITask<MessageProtos.Message>
    override fun transform(ctx: NetEntireContext): ITask<MessageProtos.Message> = Tasker.from(object : Func0<ITask<Unit>> {
        // Decides whether the request needs a connect first; thrown errors fail the whole task
        // before anything is sent.
        override fun call(): ITask<Unit> {
            var task: ITask<Unit>
            // A fully connected and optimized link needs no further work.
            if (isConnectedNow()) {
                task = Tasker.success(Unit)
            } else {
                val servicePath = ctx.reqInfo.servicePath
                val httpPath = ctx.reqInfo.httpPath
                ///如果是找线路接口服务，而且连接不存在或者不连接，需要重新连接，不需要经过路由表优化后才能连接
                val isRegionServer = "approute" == servicePath
                        && "GetRegionRoute" == httpPath
                // The route lookup request may use a link that is up but not optimized, since it
                // runs before optimization.
                if (isConnectedWithoutOptimize && isRegionServer) {
                    return Tasker.success(Unit)
                }
                // Other requests fail with 999 while the package inner service is not initialized,
                // or with 913 while routes are not optimized. A route lookup with no link at all
                // falls through to connect().
                if (!getPackageInnerService().isInitialized && !isRegionServer) {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(999)
                } else if (!mRouterManager.isRouterOptimized && !isRegionServer) {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(913)
                }
                task = connect()

            }

            return task
        }
    })
            .map {
                // The id is taken after any reconnect above, so the data is encrypted with the keys
                // of the client that sends it. A value of 0 means no client exists.
                ctx.tcpClientId = if (tcpClient != null) tcpClient!!.hashCode() else 0
                // The client id is still set for an empty body; only compression and encryption
                // are skipped. Compression comes before encryption, the reverse of unPackData.
                if (EmptyUtil.isEmpty(ctx.reqInfo.data)) {
                    return@map
                }
                //compress
                ctx.reqInfo.data = mDataProcessor.compress(ctx.reqInfo.compressMethod, ctx.reqInfo.data)
                //encrypt
                ctx.reqInfo.data = mDataProcessor.encrypt(ctx.tcpClientId, ctx.reqInfo.dataHandleType, ctx.reqInfo.data)
            }
            .map {
                //check for Gw-Key
                val reqInfo = ctx.reqInfo
                // A caller-supplied Gw-Key is kept, and only a missing one is filled with
                // getGwKey().
                if (!reqInfo.header.containsKey("Gw-Key")) {
                    reqInfo.header.put("Gw-Key", getGwKey())
                }
                Agl.d { Tuple2("(checkRequest) %s", arrayOf(ctx.toJsonString())) }
                // The message id is ctx.uniqueKey, the same key the await is stored under and that
                // replies are matched against.
                val builder = MessageProtos.Message.newBuilder()
                        .setType(MessageProtos.MessageType.REQ)
                        .setId(ctx.uniqueKey)
                        .setServiceMethod(reqInfo.method)
                        .setCompress(reqInfo.compressMethod)
                        .setDatahandle(reqInfo.dataHandleType)
                        .setServicePath(reqInfo.servicePath)
                        .setIsOneway(reqInfo.isOneWay)
                        .putAllMetadata(reqInfo.header)
                        .setBody(ByteString.copyFrom(reqInfo.data))
                // Http-Path metadata is added only when the request has one.
                if (!TextUtils.isEmpty(reqInfo.httpPath)) {
                    builder.putMetadata("Http-Path", reqInfo.httpPath)
                }
                builder.build()
            }
            .hookMap({ message, await ->

                val sendTimeoutTask = object : ThreadUtils.SimpleTask<Any>() {
                    // pickAWaiter removes the await, so whichever comes first of reply, timeout,
                    // send cancel or disconnect completes it, and the rest find null.
                    override fun exec() {
                        pickAWaiter(ctx.uniqueKey)?.onError(IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(905))
                    }
                }


                // One-way requests complete at once with a placeholder message marked one-way;
                // they are never cached and get no timeout.
                if (ctx.reqInfo.isOneWay) {
                    await.onSuccess(MessageProtos.Message.newBuilder().setIsOneway(true).build())
                } else {
                    ThreadUtils.executeByCachedWithDelay(
                            sendTimeoutTask, tcpConfig.request_timeout.toLong(), TimeUnit.MILLISECONDS)
                    // The await is cached under the message id so that tcpDataRespond can find the
                    // reply.
                    cacheAWaiter(ctx.uniqueKey, await)
                }

                // With no client nothing is sent, and a cached await is completed only by its
                // timeout.
                tcpClient?.send(message.toByteArray(), object : TcpSendStatusAdapter() {
                    // A cancelled send fails the request with code 906 if it is still waiting.
                    override fun onSendCancel() {
                        pickAWaiter(ctx.uniqueKey)?.onError(IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(906))
                    }
                })
            })
            .toTask()


    ///app->device 数据返回
    private fun tcpDataRespond(who: Int, data: ByteArray) {
        // Runs on the socket callback for frames that arrive after the handshake.
        val message = MessageProtos.Message.parseFrom(data)
        // One-way inbound frames are pushes, handed to the push service with the client id, or
        // dropped when that service is not found.
        if (message.isOneway) {
            //返回是否是Push推送，交给业务层处理
            pushInnerService?.handlePushRespond(who, message)
        } else {
            // Replies whose id has no await, because it already timed out or was never cached, are
            // dropped.
            val waiter = pickAWaiter(message.id)
            waiter?.onSuccess(message)
        }
    }


    //缓存
    @Synchronized
    private fun cacheAWaiter(key: Int, waiter: IAwait<MessageProtos.Message>) {
        // Synchronized because socket callbacks, timers and request setup all reach the map from
        // different threads.
        mReqAwaitMap.put(key, waiter)
    }

    //读取
    @Synchronized
    private fun pickAWaiter(key: Int): IAwait<MessageProtos.Message>? {
        // Reading and removing in one synchronized call hands each await out at most once.
        val waiter = mReqAwaitMap.get(key)
        mReqAwaitMap.remove(key)//remove
        return waiter
    }


    @Synchronized
    private fun clearAllAWaiterAsError() {
        // Each pick removes the first entry, so index 0 is read size times. For example, three
        // waiters means keyAt(0) is picked three times, and each waiter fails with code 911.
        val waiterCount = mReqAwaitMap.size()
        for (i in 0 until waiterCount) {
            val waiter = pickAWaiter(mReqAwaitMap.keyAt(0))
            waiter?.onError(IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(911))
        }
    }

    /**
     * Looked up lazily; a null result is not cached, so the lookup is retried on the next use.
     */
    private val pushInnerService: IPushInnerService?
        get() {
            if (mPushInnerService == null) {
                mPushInnerService = ServiceFinderProxy.findService(IPushInnerService::class.java)
            }
            return mPushInnerService
        }

    /**
     * Looked up lazily; the !! throws if the service cannot be found.
     */
    private fun getPackageService(): IPackageService {
        if (mPackageService == null) {
            mPackageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }
        return mPackageService!!
    }

    private fun getPackageInnerService(): IPackageInnerService {
        if (mPackageInnerService == null) {
            mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
        }
        return mPackageInnerService!!
    }

    /**
     * Releases the data processor's per-client key state when the connector is garbage collected.
     */
    protected fun finalize() {
        Agl.d("finalize tcp connector obj: " + hashCode())
        mDataProcessor.releaseAll()
    }
}
