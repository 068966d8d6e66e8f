/*
 * Base for log machines of the type given by logType(). Lines are written through the backend log
 * service's writer, and day files named after the log type and date are read and deleted in the
 * cache log directories. Uploads go to the gateway error agent as a JSON request whose data is
 * GZIP-compressed and Base64-encoded. dump delegates to a strategy that initStrategy builds on
 * first use and changeLogStrategy can replace. Every service is looked up on first use and cached.
 */
package com.dc.angry.abstraction.abs.log

import android.os.Build
import android.util.Base64
import android.content.pm.PackageInfo
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.BuildConfig
import com.dc.angry.api.bean.service.crash.CrashRespondData
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.log.ILogMachine
import com.dc.angry.api.interfaces.log.ILogMachineStrategy
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.global.constants.CONST_SERVER
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.common.Utils
import java.io.File
import java.util.Date

abstract class AbsLogMachine<T: IBackendLogService.AbsLogInfo> : ILogMachine<T> {

    private lateinit var logStrategy: ILogMachineStrategy<T>

    private var backendLogService: IBackendLogService? = null

    private var gatewayInnerService: IGatewayInnerService? = null

    private var compressHandler: ICompressHandler? = null

    private var pkgInfo: PackageInfo? = null

    /**
     * If changeLogStrategy runs before the first call here, initStrategy is never called.
     */
    override fun getStrategy(): ILogMachineStrategy<T> {
        if (!this::logStrategy.isInitialized) {
            logStrategy = initStrategy()
        }
        return logStrategy
    }

    override fun <D> dump(data: T): ITask<D> {
        return getStrategy().handle(data)
    }

    override fun changeLogStrategy(strategy: ILogMachineStrategy<T>) {
        this.logStrategy = strategy
    }

    /**
     * Does nothing when the backend log service or its writer is missing.
     */
    override fun write(data: String) {
        getBackendLogService()?.run {
            logWriter?.write(logType(), data)
        }
    }

    override fun read(): List<String> {
        return read(Date())
    }

    /**
     * Looks only in the log directory, not the crash directory, and returns an empty list when
     * that day's file is missing.
     */
    override fun read(date: Date): List<String> {
        val file = File(CachePathUtils.getLogDirPath(), getFileName(date.time))
        if (file.exists()) {
            return FileIOUtils.readFile2List(file)
        }
        return ArrayList()
    }

    override fun delete(): Boolean {
        return delete(Date())
    }

    /**
     * Tries the log directory first and falls back to the crash directory only if no file is
     * there, so at most one file is deleted. Returns false when neither exists.
     */
    override fun delete(date: Date): Boolean {
        val fileName = getFileName(date.time)
        var file = File(CachePathUtils.getLogDirPath(), fileName)
        if (!file.exists()) {
            file = File(CachePathUtils.getCrashLogDirPath(), fileName)
        }

        return if (file.exists()) {
            file.delete()
        } else false
    }

    override fun deleteFile(file: File): Boolean {
        return file.delete()
    }

    /**
     * The log type, a hyphen, then a four-digit year, two-digit month and two-digit day joined by
     * underscores, with no extension.
     */
    override fun getFileName(date: Long) = "${logType()}-${DateUtil.date(date, "yyyy_MM_dd")}"

    /**
     * 通过网关上报日志
     */
    override fun send(file: String, vararg data: Any?): ITask<CrashRespondData?> {
        // Each vararg value becomes one element of a JSON array, and that array's JSON text is
        // sent as the data, with file as the date.
        val array = JSONArray()
        data.forEach {
            array.add(it)
        }
        return send(array.toJSONString(), file)
    }

    /**
     * 通过网关上报日志
     */
    override fun send(data: String, file: String): ITask<CrashRespondData?> {
        return Tasker
                .just(object : Func0<IGatewayService.GatewayRequestInfo> {
                    override fun call(): IGatewayService.GatewayRequestInfo {

                        // With fastjson, true makes the object keep insertion order, so fields are
                        // serialised in the order set below.
                        val json = JSONObject(true)
                        //内部错误上报ID
                        json["act_id"] = "1403"

                        json["log_type"] = logType()
                        json["device_id"] = DeviceUtil.getDeviceId()
                        json["device_type"] = Build.MODEL
                        json["device_os"] = "Android"
                        json["os_version_code"] = Build.VERSION.SDK_INT
                        json["os_version_name"] = Build.VERSION.RELEASE

                        json["stack_info"] = compressData(data)

                        // If the package lookup fails, only the app fields are left out and the
                        // request is still sent. pkgInfo is cached after its first successful
                        // lookup.
                        try {
                            val pkgName = Utils.getApp().packageName
                            if (pkgInfo == null) {
                                pkgInfo = Utils.getApp().packageManager.getPackageInfo(pkgName, 0)
                            }

                            json["app_pkg_name"] = pkgName
                            json["app_version_code"] = pkgInfo?.versionCode
                            json["app_version_name"] = pkgInfo?.versionName
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        // The keys set here overwrite any same-named keys from extArgs().
                        val ext = extArgs()
                        ext["send_time"] = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ")
                        ext["file_date"] = file
                        ext["sdk_version"] = BuildConfig.sdkVersion
                        json["ext"] = ext

                        val request = IGatewayService.GatewayRequestInfo()
                        request.setBody(json.toJSONString())
                        request.servicePath = CONST_SERVER.gwPath.S_PATH_ERR_AGENT
                        return request
                    }
                })
                .taskMap(object : Func1<ITask<CrashRespondData>, IGatewayService.GatewayRequestInfo> {
                    override fun call(info: IGatewayService.GatewayRequestInfo): ITask<CrashRespondData> {
                        return gatewayService().distributeWithConvert(info, CrashRespondData::class.java)
                    }
                })
                .toTask<CrashRespondData>()
    }

    private fun compressData(data: String): String {
        // Android's Base64.DEFAULT inserts line breaks into the encoded text.
        return String(Base64.encode(getCompressHandler().compress(data.toByteArray()), Base64.DEFAULT))
    }

    /**
     * Unlike getBackendLogService, this throws through !! when no GZIP handler is found.
     * gatewayService below does the same for the gateway service.
     */
    private fun getCompressHandler() : ICompressHandler {
        if (compressHandler == null) {
            compressHandler = ServiceFinderProxy.findService("net", ICompressHandler::class.java, "GZIP")
        }
        return compressHandler!!
    }

    private fun gatewayService() : IGatewayInnerService {
        if (gatewayInnerService == null) {
            gatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        }
        return gatewayInnerService!!
    }

    private fun getBackendLogService() : IBackendLogService? {
        if (backendLogService == null) {
            backendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
        }
        return backendLogService
    }

    /**
     * Matches "tombstone" anywhere in the file name, not only at its start.
     */
    override fun isXCrashFile(file: File): Boolean {
        return file.name.contains(X_CRASH_PREFIX)
    }

    /**
     * By default there are no extra log files and no upload limit. Subclasses override these.
     */
    override fun logFilesFromOtherPlace(): Array<File>? {
        return null
    }

    override fun limitUploadCount(): Long {
        return Long.MAX_VALUE
    }
    private val X_CRASH_PREFIX = "tombstone"

    protected abstract fun initStrategy(): ILogMachineStrategy<T>
}
