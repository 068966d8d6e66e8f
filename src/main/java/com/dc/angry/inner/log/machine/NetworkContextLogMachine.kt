/*
 * Sets up the log machine for network context records with the send-first strategy, unlike the
 * dump-only strategy the interaction and network machines use. It adds no extra arguments and
 * keeps the base class's upload limit.
 */
package com.dc.angry.inner.log.machine

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.log.AbsLogMachine
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.interfaces.log.ILogMachineStrategy
import com.dc.angry.abstraction.impl.log.strategy.SendFirstLogStrategy

class NetworkContextLogMachine : AbsLogMachine<IBackendLogService.NetworkContextLogInfo>() {
    override fun initStrategy(): ILogMachineStrategy<IBackendLogService.NetworkContextLogInfo> {
        return SendFirstLogStrategy(this)
    }

    override fun extArgs(): JSONObject {
        return JSONObject()
    }

    override fun logType(): String {
        return "type_network_context"
    }
}
