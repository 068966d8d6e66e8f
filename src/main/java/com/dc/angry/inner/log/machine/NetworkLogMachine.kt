/*
 * Sets up the log machine for network records with the dump-only strategy and no extra arguments.
 * Unlike the interaction machine, it does not override the upload limit.
 */
package com.dc.angry.inner.log.machine

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.log.AbsLogMachine
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.abstraction.impl.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.api.interfaces.log.ILogMachineStrategy

class NetworkLogMachine : AbsLogMachine<IBackendLogService.NetworkLogInfo>() {

    override fun initStrategy(): ILogMachineStrategy<IBackendLogService.NetworkLogInfo> {
        return DumpOnlyLogStrategy(this)
    }


    override fun extArgs(): JSONObject {
        return JSONObject()
    }

    override fun logType(): String {
        // The type string is type_network_broken, not a name that follows the class name, so
        // records and files carry that tag.
        return "type_network_broken"
    }
}
