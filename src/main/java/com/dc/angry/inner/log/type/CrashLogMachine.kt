/*
 * Handles crash logs on top of AbsLogMachine. It chooses a send-first strategy and labels its
 * records with the crash type name. It also adds the files from TombstoneManager to those found
 * elsewhere, and attaches a dump of the Build fields as device info. dump passes each crash record
 * to the strategy and returns its task.
 */
package com.dc.angry.inner.log.type

import android.os.Build
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.task.ITask
import com.dc.angry.inner.log.crash.TombstoneManager
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import com.dc.angry.inner.log.strategy.SendFirstLogStrategy
import java.io.File

class CrashLogMachine : AbsLogMachine<IBackendLogService.CrashLogInfo>() {
    override fun initStrategy(): ILogMachineStrategy<IBackendLogService.CrashLogInfo> {
        return SendFirstLogStrategy(this)
    }

    override fun extArgs(): JSONObject {
        return JSONObject().apply {
            put("device_info", collectDevInfo())
        }
    }

    override fun logType(): String {
        return "type_crash"
    }

    override fun logFilesFromOtherPlace(): Array<File> {
        return TombstoneManager.getAllTombstones()
    }

    // Dumps every field of Build as "name = value" lines
    private fun collectDevInfo(): String {
        val sb = StringBuilder()
        // declaredFields lists only fields declared on Build itself, so nested classes such as
        // Build.VERSION are not included.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                // Passing null works only because Build's fields are static; a null field value
                // would throw here, and the whole line is skipped.
                sb.append(field.name + " = " + field[null].toString())
                sb.append("\n")
            } catch (e: Exception) {
                // A field that fails is printed and skipped, and the remaining fields still go
                // into the dump.
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <D> dump(data: IBackendLogService.CrashLogInfo): ITask<D> {
        // The cast is unchecked, so D must match the type the strategy's task actually yields.
        return strategy.handle(data) as ITask<D>
    }
}
