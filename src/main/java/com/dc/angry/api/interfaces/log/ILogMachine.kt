/*
 * Declares a log store typed by an AbsLogInfo subtype, governed by a strategy that can be swapped
 * at runtime. dump turns one entry into a task, while write and read handle string lines,
 * optionally for a given date. Both send overloads return a task of nullable crash response data.
 */
package com.dc.angry.api.interfaces.log

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.bean.service.crash.CrashRespondData
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.task.ITask

import java.io.File
import java.util.Date

interface ILogMachine<T : IBackendLogService.AbsLogInfo> {
    fun getStrategy():ILogMachineStrategy<T>
    fun changeLogStrategy(strategy:ILogMachineStrategy<T>)
    fun <D> dump(data: T):ITask<D>
    fun write(data: String)
    fun read(): List<String>
    fun read(date: Date): List<String>
    fun delete():Boolean
    fun logType():String
    fun extArgs(): JSONObject
    fun delete(date: Date):Boolean
    fun getFileName(date: Long):String
    fun logFilesFromOtherPlace():Array<File>?
    fun deleteFile(file: File):Boolean
    fun isXCrashFile(file: File):Boolean
    fun limitUploadCount():Long
    fun send(data:String,file:String): ITask<CrashRespondData?>
    /**
     * This vararg overload takes the file first, unlike the other send, which takes the data
     * first.
     */
    fun send(file:String,vararg data:Any?): ITask<CrashRespondData?>
}
