package com.dc.angry.gateway.api

import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.ITcpConnector
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.TcpClientConfig
import com.dianchu.chaosgateway.MessageProtos

/**
 * Connector contract used by the router manager; only isConnectedNow, getRequester and connect are
 * called from the routing code.
 */
interface IGatewayTcpConnector: ITcpConnector{
    fun init(tcpConfig: TcpClientConfig)
    fun start(): ITask<Unit>
    fun unPackData(ctx: NetEntireContext)
    fun chooseRegion(region: String): ITask<Unit>
    fun transform(ctx: NetEntireContext): ITask<MessageProtos.Message>

    val config: TcpClientConfig
    val requester: IRequestProcessor
    /**
     * Nullable, so callers must handle a connector with no key.
     */
    val gwKey: String?
    val routerManager: IRouterManager
    val dataProcessor: IDataProcessor
    fun isConnectedNow(): Boolean
}
