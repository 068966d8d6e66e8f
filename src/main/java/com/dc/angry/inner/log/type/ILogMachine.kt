/*
 * Sets out what a log handler must offer for one record type. It names its type and upload limit,
 * and gives file names and extra sources. It reads, writes and deletes stored logs by date,
 * uploads them through the gateway, and has a strategy that can be swapped.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.task.ITask
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import java.io.File
import java.util.Date

interface ILogMachine<T : IBackendLogService.AbsLogInfo> {
    fun logType(): String
    fun limitUploadCount(): Long
    fun isXCrashFile(file: File): Boolean
    fun extArgs(): JSONObject
    fun getFileName(date: Long): String
    fun logFilesFromOtherPlace(): Array<File>
    val strategy: ILogMachineStrategy<T>

    fun <D> dump(data: T): ITask<D>
    fun read(): List<String>
    fun read(date: Date): List<String>
    fun write(data: String)
    fun send(
        file: String, vararg data: Any
    ): ITask<IGatewayService.GatewayRespondInfo>

    fun send(data: String, file: String): ITask<IGatewayService.GatewayRespondInfo>
    fun delete(): Boolean
    fun delete(date: Date): Boolean
    /**
     * This lets a caller replace the strategy that dump relies on.
     */
    fun changeLogStrategy(strategy: ILogMachineStrategy<T>)
}
