/*
 * Configures a log machine for the "type_code" log type: it adds no extra arguments to the ext
 * block, hands each dump to a DumpOnlyLogStrategy bound to this machine, and limits uploads to 60
 * instead of leaving them unbounded.
 */
package com.dc.angry.inner.log.machine

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.log.AbsLogMachine
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.abstraction.impl.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.api.interfaces.log.ILogMachineStrategy

class CodeLogMachine : AbsLogMachine<IBackendLogService.CodeLogInfo>() {

    override fun logType(): String {
        DumpOnlyLogStrategy(this)
        return "type_code"
    }

    override fun extArgs(): JSONObject {
        return JSONObject()
    }

    override fun initStrategy(): ILogMachineStrategy<IBackendLogService.CodeLogInfo> {
        return DumpOnlyLogStrategy(this)
    }

    override fun limitUploadCount(): Long {
        return 60
    }

}
