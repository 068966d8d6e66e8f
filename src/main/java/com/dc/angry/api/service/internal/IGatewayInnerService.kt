/*
 * Declares the internal gateway service. It connects to a default gateway, registers and
 * unregisters TCP monitors, and exposes the default data processor, host, port and network config.
 * It also receives network connect and disconnect events.
 */
package com.dc.angry.api.service.internal

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask

interface IGatewayInnerService {
    fun getDefaultRegionId(): String?
    fun clearGatewayMonitor()
    fun startConnectDefaultGateway(): ITask<Unit>
    fun registerGatewayMonitor(monitor: IGatewayTcpMonitor)
    fun unregisterGatewayMonitor(monitor: IGatewayTcpMonitor)
    fun getDefaultDataProcessor(): IDataProcessor
    /**
     * The result task is typed by cls, so the caller chooses the result type by the class it
     * passes.
     */
    fun <T> distributeWithConvert(
        info: IGatewayService.GatewayRequestInfo,
        cls: Class<T>
    ): ITask<T>

    fun onNetworkConnected()
    fun onNetworkDisconnect()
    fun getDefaultHost():String
    fun getDefaultPort():String
    fun getNetworkConfig(): JSONObject
    fun isGatewayConnected():Boolean
}
