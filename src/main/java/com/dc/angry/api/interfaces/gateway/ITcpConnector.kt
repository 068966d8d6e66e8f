/*
 * Declares a TCP connection with an asynchronous connect and a monitor that can be registered and
 * removed.
 */
package com.dc.angry.api.interfaces.gateway

import com.dc.angry.base.task.ITask

interface ITcpConnector {
    fun connect(): ITask<Unit>
    fun disConnect()
    fun registerMonitor(monitor: ITcpMonitor?)
    fun removeMonitor()
}
