/*
 * Sets up the log machine for interaction records: a dump-only strategy, an upload cap of 120, no
 * extra arguments, and the type string type_interaction.
 */
package com.dc.angry.inner.log.machine

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.log.AbsLogMachine
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.abstraction.impl.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.api.interfaces.log.ILogMachineStrategy

class InteractionLogMachine : AbsLogMachine<IBackendLogService.InteractionLogInfo>() {

    override fun limitUploadCount(): Long {
        return 120L
    }

    override fun initStrategy(): ILogMachineStrategy<IBackendLogService.InteractionLogInfo> {
        return DumpOnlyLogStrategy(this)
    }


    override fun extArgs(): JSONObject {
        return JSONObject()
    }

    override fun logType(): String {
        // This string tags the interaction records, and it differs from the tags of the other two
        // machines.
        return "type_interaction"
    }
}
