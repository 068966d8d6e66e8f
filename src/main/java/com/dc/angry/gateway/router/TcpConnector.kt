/*
 * Manages one TCP link to the gateway: connect builds a client for the address picked by the
 * router manager, sends a handshake carrying a client public key, and finishes once the server's
 * key from the response is installed in the codec. transform turns a request context into a
 * compressed, encrypted protobuf Message, stores its await under the message id, and sends it;
 * dispatchResponse later completes that await by id, and one-way replies go to the push service.
 * The connected and connecting flags, the current client and the awaits table are shared by
 * connect, transform and the socket callbacks. A disconnect fails every pending await. init must
 * run before connect or transform because config is lateinit.
 */
package com.dc.angry.gateway.router

import android.text.TextUtils
import android.util.SparseArray
import com.dc.angry.api.aop.ano.BaseMonitor
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.ITcpMonitor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IPushInnerService
import com.dc.angry.base.arch.action.Action2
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
import com.dc.angry.gateway.exception.CodedGatewayError
import com.dc.angry.gateway.exception.CodedGatewayException
import com.dc.angry.gateway.exception.PlainGatewayException
import com.dc.angry.gateway.processor.DataProcessor
import com.dc.angry.gateway.processor.GatewayRequestProcessor
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos
import com.dianchu.chaosgateway.MessageProtos.CompressType
import com.dianchu.chaosgateway.MessageProtos.DataHandleType
import com.dianchu.chaosgateway.MessageProtos.Message
import com.dianchu.chaosgateway.MessageProtos.MessageType
import com.google.protobuf.ByteString
import com.vilyever.socketclient.DcTcpClient
import java.util.concurrent.TimeUnit

/**
 * Gateway connector class.
 *
 * Stores tcp client's config;
 *
 * There have a router manager to help get a min delay server and establish a tcp connection.
 *
 * The [DcTcpClient] uses "Gw-Cpub" as the client's public key.
 *
 * The [dataCodec] is a [DataProcessor] to compress - decompress and encrypt - decrypt request and response data.
 *
 */
class TcpConnector(isMainConnector: Boolean) : IGatewayTcpConnector {

    /**
     * Set only by init; reading config before init throws UninitializedPropertyAccessException.
     */
    private lateinit var tcpConfig: TcpClientConfig
    override val config: TcpClientConfig
        get() = tcpConfig
    override val routerManager: IRouterManager =
            RouterManager(this, isMainConnector)
    /**
     * Every key-related codec call gets a client hashCode as its id, so a request is tagged with
     * the current client's id before it is encrypted.
     */
    private val dataCodec: DataProcessor = DataProcessor()
    override val dataProcessor: IDataProcessor
        get() = dataCodec

    @BaseMonitor
    private val requestProcessor: GatewayRequestProcessor = GatewayRequestProcessor(this)
    override val requester: IRequestProcessor
        get() = requestProcessor
    /**
     * Pending request awaits keyed by message id. The socket callback, the request timeout and the
     * send-cancel callback all reach it through the synchronized takeAwait, so only the first of
     * them to take an entry completes it.
     */
    private val awaits = SparseArray<IAwait<Message>>()
    private var monitor: ITcpMonitor? = null
    /**
     * Becomes true only after a handshake response parses, and becomes false on every disconnect
     * event of any client.
     */
    private var connected = false
    private var client: DcTcpClient? = null //tcp client
    /**
     * Set when a connect attempt starts its socket; cleared on success or on any failure except a
     * 908 rejection.
     */
    private var connecting = false
    private var packageService: IPackageService? =
            null
    private var mPushInnerService: IPushInnerService? =
            null
    private var mPackageInnerService: IPackageInnerService? =
            null

    override fun init(tcpConfig: TcpClientConfig) {
        this.tcpConfig = tcpConfig
        dataCodec.init()
    }

    /**
     * Plain string concatenation, for example appKey "abc" with regionId "7" gives "abc7";
     * transform puts it into a request header only when the caller set no Gw-Key.
     */
    override val gwKey: String get() {
        return findPackageService().appKey + routerManager.regionId
    }

    /**
     * The monitor hears onConnected only when the region switch succeeds; the value passes through
     * unchanged.
     */
    override fun chooseRegion(region: String): ITask<Unit> =
            Tasker.from(routerManager.chooseSpecifyRegion(region))
                    .map {
                        monitor?.onConnected()
                        it
                    }
                    .toTask()

    @Synchronized
    override fun connect(): ITask<Unit> {
        // Set when this call is turned away because another connect runs, which keeps the flag.
        var rejected = false
        // detect throws 908 when another attempt is connecting and the call is not forced. It
        // throws a PlainGatewayException when the socket is up, the handshake is done and the
        // route is unchanged; RouterChangedRecoverFunc below then turns that into success without
        // reconnecting.
        return Tasker.empty<Unit>()
            .detect { _, force ->
                if (connecting && !force) {
                    rejected = true
                    throw SG_GATEWAY_DISCONNECT.create(908)
                }
                if (client?.isConnected == true &&
                        connected &&
                        !routerManager.isRouterChanged) throw PlainGatewayException()
            }
            .runOnSubThread(UIHandler.sub())
            .map {
                // Runs on the sub thread and replaces any previous client.
                createClient()
            }
            //作用的是DcTcpClient
            .hookMap<DcTcpClient, Unit>(Action2 { tcpClient, await ->
                connecting = true
                // Holds the downstream await. Every callback and timeout checks manager.isEmpty
                // before acting, so an empty manager means this attempt is already settled.
                val manager = DefaultAwaitManager<Unit>()

                val connectTimeOutTask = ConnectTimeoutTask(manager, tcpClient)
                val sendTimeOutTask = SendTimeoutTask(manager, tcpClient)
                manager.offer(await) //将从前任务传下来的await保存起来
                // Armed before connecting; onConnected cancels it, and otherwise it disconnects
                // and fails the attempt with 907, which retryWhen may retry.
                ThreadUtils.executeByCachedWithDelay(connectTimeOutTask,
                        config.connect_timeout, TimeUnit.MILLISECONDS) //连接超时
                tcpClient.connect(object : DcTcpClient.ConnectStatusListener {

                    override fun onResponse(bytes: ByteArray?) {
                        // 如果 tcp 返回数据是空的
                        if (bytes == null) {
                            Agl.e("--- client respond is null ---")
                            return
                        }

                        //还有待处理的连接任务时，这是握手的回应
                        if (!manager.isEmpty) {
                            //取消发送超时
                            sendTimeOutTask.cancel()
                            //初次连接后的验证
                            handleHandshakeResponse(tcpClient, manager, bytes)
                        } else if (connected) { //握手完成后，分发普通的回应
                            // After the handshake, responses are routed by message id, and this
                            // client's hashCode identifies it to the push service.
                            dispatchResponse(tcpClient.hashCode(), bytes)
                        }
                    }

                    /**
                     * Tcp, 这个connected 是连接成功才会回调
                     */
                    override fun onConnected() {
                        // 如果空了，表示没有待处理的连接任务
                        if (manager.isEmpty) {
                            // Connect events after the attempt has been settled, for example by a
                            // timeout, are ignored.
                            return
                        }

                        //取消连接超时
                        connectTimeOutTask.cancel()
                        //将首次协议发送给服务端
                        sendHandshake(tcpClient, manager)
                        // The send timeout reuses connect_timeout as its delay;
                        // handleHandshakeResponse is only reached after sendTimeOutTask.cancel().
                        ThreadUtils.executeByCachedWithDelay(sendTimeOutTask,
                                config.connect_timeout,
                                TimeUnit.MILLISECONDS)// 发送超时
                    }

                    override fun onDisconnected(disEvent: DcTcpClient.DisconnectedEvent) {
                        handleDisconnect(disEvent)
                    }
                })
            })
            .retryWhen { error: Throwable, retries: Int ->
                if (CodedGatewayException::class.java.isAssignableFrom(error.javaClass) &&
                        retries < config.retry_time) {
                    return@retryWhen Tasker.success(Unit)
                } else Tasker.error<Unit>(error)
            }
            .repeatWithReset {
                // If the route is already optimized, this returns a PlainGatewayException that the
                // next doOnError maps to success. Otherwise it runs region optimization and
                // disconnects the client if that fails.
                return@repeatWithReset if (routerManager.isRouterOptimized) Tasker.error<RouteItemData>(PlainGatewayException())
                else {
                    Tasker.from(routerManager.optimizeRegion())
                            .doOnError {
                                // 区域优化失败时断开连接
                                client?.disconnect()
                                Tasker.error<RouteItemData>(it)
                            }
                            .toTask()
                }
            }
            .doOnError(PlainGatewayException::class.java, RouterChangedRecoverFunc)//无需重新连接，视为成功
            .doOnError {
                // Every failure but a 908 rejection of this call clears the connecting flag so later
                // connect calls are not rejected with 908, and is wrapped as SG_GATEWAY_DISCONNECT
                // carrying the inner code if one exists.
                if (!rejected) connecting = false
                Agl.logCode(ExHandleUtils.exMsg(it))
                // Picks the inner error code when the error type carries one; other errors are
                // wrapped with a null code.
                val code: Int? = when (it) {
                    is IGatewayService.GatewayEx -> it.getPluginCode()
                    is CodedGatewayException -> it.code
                    is CodedGatewayError -> it.code
                    else -> null
                }
                Tasker.error<Unit>(SG_GATEWAY_DISCONNECT.create(it, code, null))
            }
            .map {//连接成功后，重置连接状态
                // Runs only on success, so a later connect is not rejected with 908.
                connecting = false
                routerManager.reset()
            }.toTask()
    }


    /**
     * The monitor is told here because handleDisconnect notifies it only for events that are not
     * flagged as manual.
     */
    override fun disConnect() {
        client?.disconnect()
        monitor?.onDisconnected()
    }

    override fun registerMonitor(monitor: ITcpMonitor?) {
        this.monitor = monitor
    }

    override fun removeMonitor() {
        this.monitor = null
    }

    /**
     * Wraps connect so that the monitor hears onConnected on success and onDisconnected on
     * failure, while the error still propagates.
     */
    override fun start(): ITask<Unit> = Tasker.from(connect())
            .map {
                monitor?.onConnected()
                Unit
            }
            .doOnError {
                monitor?.onDisconnected()
                Tasker.error<Unit>(it)
            }
            .toTask()

    /**
     * 配置TCP内容
     */
    private fun createClient(): DcTcpClient {
        // The old client's listener still calls handleDisconnect, which clears connected and fails
        // pending awaits before the new client is built.
        client?.disconnect() //如果原来有连接，就先断开旧连接，再创建新连接

        // The router manager picks the address; host and port are read back from it for the log
        // and the builder.
        val address = routerManager.prepareMinDelayIp()
        // 构建Tcp客户端
        val builder = DcTcpClient.DcClientBuilder(address, routerManager.port)
                .setConnectTimeout(6 * 1000)
                .setBytesThatIndicateDataLength(config.bytesOfLength)
                .setMagicNumber(config.header)
                .setHeartbeatInterval(config.heart_beat_interval)

        // The heartbeat payload and HeartbeatMessageChecker are installed only for kept
        // connections.
        if (config.keep_connection) {
            builder.setHeartbeatData(config.heartBeatBytes, HeartbeatMessageChecker)
        }
        client = builder.build()
        Agl.d("prepare connect to: " +
                "\n\t ip = " + routerManager.host +
                "\n\t port = " + routerManager.port)
        // Non-null because it was assigned two lines above on this same path.
        return client!!
    }

    /**
     * Undoes transform in reverse order, decrypting then decompressing; empty or one-way payloads
     * are left untouched.
     */
    override fun unPackData(ctx: NetEntireContext) {
        if (EmptyUtil.isEmpty(ctx.rspInfo.data) || ctx.rspInfo.isOneWay) return
        // decrypt and decompress
        ctx.rspInfo.data = dataCodec.decrypt(ctx.tcpClientId,
                ctx.rspInfo.dataHandleType,
                ctx.rspInfo.data)
        ctx.rspInfo.data = dataCodec.decompress(ctx.rspInfo.compressMethod,
                ctx.rspInfo.data)
    }

    /**
     * Passes straight through when fully connected. A route request (servicePath "approute",
     * httpPath "GetRegionRoute") passes when the handshake is done but the route is not yet
     * optimized. Any other request needs an initialized game (else 999) and an optimized route
     * (else 913) before it triggers connect.
     */
    override fun transform(ctx: NetEntireContext):
            ITask<MessageProtos.Message> = Tasker.from(Func0 from@{
        if (isConnectedNow()) {//已经连接
            Tasker.success(Unit)
        } else {
            val servicePath = ctx.reqInfo.servicePath
            val httpPath = ctx.reqInfo.httpPath
            val isOptimizeTask = servicePath == "approute" && httpPath == "GetRegionRoute"//判断是否属于获取区域路由
            if (isConnectedNotOptimized() && isOptimizeTask) {
                return@from Tasker.success(Unit)
            } else {//不处于连接状态，就得判断是否是属于区域路由获取和初始化状态
                // 判断游戏是否已初始化
                if (!findPackageInnerService().isInitialized &&
                        !isOptimizeTask) {
                    //客户端需要主动同步提示：未初始化游戏操作
                    throw SG_GATEWAY_CODE_ERROR.create(999)
                }
                // 网络连接还未初始化成功（未进行区域线路优化)
                if (!routerManager.isRouterOptimized &&
                        !isOptimizeTask) {
                    throw SG_GATEWAY_CODE_ERROR.create(913)
                }
                // Reached either by a route request or by an unconnected request whose checks
                // passed.
                return@from connect()
            }
        }
    }).map {
        //注入的client对象
        ctx.tcpClientId = client?.hashCode() ?: 0
        //先压缩
        if (!EmptyUtil.isEmpty(ctx.reqInfo.data)) {
            // Compression must come before encryption, since unPackData decrypts first and
            // decompresses second.
            ctx.reqInfo.data = dataCodec.compress(ctx.reqInfo.compressMethod, ctx.reqInfo.data)
            ctx.reqInfo.data = dataCodec.encrypt(ctx.tcpClientId, ctx.reqInfo.dataHandleType, ctx.reqInfo.data)
        }
    }.map {

        val info = ctx.reqInfo
        // tcp客户端标识
        if (!info.header.containsKey("Gw-Key")) {
            // A caller-supplied Gw-Key header wins over the computed gwKey.
            info.header.put("Gw-Key", gwKey)
        }

        Agl.d { Tuple2("(checkRequest) %s", arrayOf<Any>(ctx.toJsonString())) }
        //构建协议
        val builder = Message.newBuilder()
                .setType(MessageType.REQ)
                .setId(ctx.uniqueKey)
                .setServiceMethod(info.method)
                .setCompress(info.compressMethod)
                .setDatahandle(info.dataHandleType)
                .setServicePath(info.servicePath)
                .setIsOneway(info.isOneWay)
                .putAllMetadata(info.header)
                .setBody(ByteString.copyFrom(info.data))
        //是否有httpPath，
        if (!TextUtils.isEmpty(info.httpPath)) {
            // Http-Path is added only for a non-empty httpPath; transform checks it to spot the
            // route request.
            builder.putMetadata("Http-Path", info.httpPath)
        }
        // The message id is ctx.uniqueKey, the same key used to store and find the await.
        builder.build()
    }.hookMap<Message, Message>(Action2 { message, await ->
        //request timeout for client side.
        val timeOutTask = object : ThreadUtils.SimpleTask<Any>() {
            // If the response or a send cancel already took the await, takeAwait returns null and
            // the 905 error is not raised.
            override fun exec() {
                takeAwait(ctx.uniqueKey)
                        ?.onError(SG_GATEWAY_REQUEST_ERROR.create(905))
            }
        }
        // 服务推送信息和一次性消息
        if (ctx.reqInfo.isOneWay)
            // One-way requests complete at once with a bare one-way Message, and no await or
            // timeout is registered for them.
            await.onSuccess(Message.newBuilder().setIsOneway(true).build())
        else {
            // The timeout is scheduled before the await is stored; both use uniqueKey, so
            // whichever side takes the entry first wins.
            ThreadUtils.executeByCachedWithDelay(timeOutTask,
                    config.request_timeout, TimeUnit.MILLISECONDS)
            putAwait(ctx.uniqueKey, await)
        }

        // On send cancel the request fails with 906; for one-way requests takeAwait finds nothing,
        // so nothing happens.
        client?.send(message.toByteArray(), object : TcpSendStatusAdapter() {
            override fun onSendCancel() {
                takeAwait(ctx.uniqueKey)?.run {
                    onError(SG_GATEWAY_REQUEST_ERROR.create(906))
                }
            }
        })
    }).toTask()

    // 区域线路初次连接后检验
    private fun sendHandshake(client: DcTcpClient, manager: AbstractAwaitManager<Unit>) {
        // The handshake uses id 1 and no compression or data handling, because no server key has
        // been installed yet.
        val message = Message.newBuilder()
                .setId(1)
                .setType(MessageType.REQ)
                .setCompress(CompressType.NONE_COMPRESS)
                .setDatahandle(DataHandleType.NONE_HANDLE)
                .putMetadata("Gw-Cpub", dataCodec.genCPub(client.hashCode()))
                .putMetadata("Gw-Key", findPackageService().appKey)
                .build()

        Agl.d {
            Tuple2("host:%s\n" +
                    "port:%s\n" +
                    message, arrayOf<Any>(routerManager.host, routerManager.port))
        }
        // A failed send disconnects and fails the pending attempt, so the connect chain sees the
        // error without waiting for a timeout.
        try {
            client.send(message.toByteArray())
        } catch (e: Exception) {
            client.disconnect()
            manager.withError(e)
        }
    }

    //开始连接后的验证
    private fun handleHandshakeResponse(client: DcTcpClient,
                                        manager: AbstractAwaitManager<Unit>,
                                        data: ByteArray) {
        try {
            Message.parseFrom(data)
                    .let {
                        // Gw-Spub is passed to the codec as read, even when the metadata lacks it.
                        val sPub = it.metadataMap["Gw-Spub"]
                        dataCodec.setupSPub(client.hashCode(), sPub)
                        Agl.lm("--网络--连接--成功--")
                        // connected is set before the manager succeeds, so connect's continuation
                        // already sees the handshake as done.
                        connected = true
                        routerManager.connected()
                        manager.withSuccess(Unit)
                    }
        } catch (e: Exception) {
            client.disconnect()
            manager.withError(e)
        }
    }

    private fun dispatchResponse(clientId: Int, data: ByteArray) {
        // A one-way inbound message is treated as a push and never touches awaits; any other
        // message completes the await stored under its id.
        Message.parseFrom(data).let {
            // 如果是推送通知服务的接收
            if (it.isOneway) {
                findPushInnerService()?.handlePushRespond(clientId, it)
            } else {
                takeAwait(it.id)?.onSuccess(it)
            }
        }
    }

    /**
     * Releases codec resources when the collector finalizes this object.
     */
    protected fun finalize() {
        Agl.d("finalize tcp connector obj: " + hashCode())
        dataCodec.releaseAll()
    }

    @Synchronized
    private fun putAwait(uniqueKey: Int, await: IAwait<Message>) {
        awaits.put(uniqueKey, await)
    }

    @Synchronized
    private fun takeAwait(uniqueKey: Int): IAwait<Message>? {
        val await = awaits[uniqueKey]
        awaits.remove(uniqueKey)
        return await
    }

    @Synchronized
    private fun failAllAwaits() {
        // The size is read once and key index 0 is taken each time, because every takeAwait
        // removes the first entry. For example, 3 awaits take 3 turns, each failing with 911.
        val count = awaits.size()
        for (index in 0 until count) {
            takeAwait(awaits.keyAt(0))?.run {
                onError(SG_GATEWAY_DISCONNECT.create(911))
            }
        }
    }

    private fun handleDisconnect(disEvent: DcTcpClient.DisconnectedEvent) {
        // Clearing connected makes isConnectedNow false, so the next transform goes through
        // connect again.
        connected = false
        failAllAwaits()
        if (disEvent.isManualDisconnect) {
            Agl.lm("--手动--断开--TCP--: %s", disEvent.reason)
        } else {
            monitor?.onDisconnected()
            Agl.lm("--网关--断开--TCP--: %s", disEvent.reason)
        }
    }

    /**
     * service for inner push associated util.
     */
    private fun findPushInnerService(): IPushInnerService? {
        // The found service is cached; a null result is not cached, so the lookup is tried again
        // on the next call.
        if (mPushInnerService == null) {
            mPushInnerService = ServiceFinderProxy.findService<IPushInnerService>(IPushInnerService::class.java)
        }
        return mPushInnerService
    }

    /**
     * service for outer package info provider.
     */
    private fun findPackageService(): IPackageService {
        if (packageService == null) {
            packageService = ServiceFinderProxy.findService<IPackageService>(IPackageService::class.java)
        }
        // Throws NullPointerException when no package service is found.
        return packageService!!
    }

    private fun findPackageInnerService(): IPackageInnerService {
        if (mPackageInnerService == null) {
            mPackageInnerService = ServiceFinderProxy.findService<IPackageInnerService>(IPackageInnerService::class.java)
        }
        return mPackageInnerService!!
    }

    /**
     * 立即网络连接状态
     *
     * @return true 已连接上网络
     */
    override fun isConnectedNow(): Boolean =
            client?.isConnected == true &&
                    connected && routerManager.isRouterOptimized

    /**
     * 当前网络连接状态:当前已建立socket通道，但未校验区域线路路由
     */
    private fun isConnectedNotOptimized(): Boolean =
            client?.isConnected == true &&
                    connected && !routerManager.isRouterOptimized
}
