/*
 * Provides the shared behaviour for a log machine of one log type. Subclasses give the type name,
 * the ext arguments and the first strategy. Dumps go to a strategy that is created lazily and can
 * be replaced. Lines are written through NativeHandler. Day files named after the type and the
 * date are read and deleted. Data is sent to the gateway as a JSON request whose stack_info holds
 * the payload, GZIP-compressed and Base64-encoded. The compressor, the gateway service and the
 * package info are looked up on first use and cached in fields.
 */
package com.dc.angry.inner.log.type

import android.content.pm.PackageInfo
import android.os.Build
import android.util.Base64
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.inner.log.crash.NativeHandler
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.common.Utils
import java.io.File
import java.util.Date
import kotlin.text.Charsets

abstract class AbsLogMachine<T: IBackendLogService.AbsLogInfo> : ILogMachine<T> {

    private val X_CRASH_PREFIX = "tombstone"
    /**
     * Set by getStrategy on first use or by changeLogStrategy, so dump never reads it before it is
     * initialised.
     */
    private lateinit var logStrategy: ILogMachineStrategy<T>
    private var compressHandler: ICompressHandler? = null
    private var mGatewayService: IGatewayService? = null
    /**
     * Cached only after a successful lookup, so a failed lookup is tried again on the next send.
     */
    private var mPkgInfo: PackageInfo? = null

    /**
     * By default there is no cap; subclasses override this to set a limit.
     */
    override fun limitUploadCount(): Long {
        return Long.MAX_VALUE
    }

    override fun logFilesFromOtherPlace(): Array<File>? {
        return null
    }

    override fun getStrategy(): ILogMachineStrategy<T> {
        if (!::logStrategy.isInitialized) {
            logStrategy = initStrategy()
        }
        return logStrategy
    }

    override fun <D : Any?> dump(data: T): ITask<D> {
        return getStrategy().handle(data)
    }

    override fun changeLogStrategy(strategy: ILogMachineStrategy<T>) {
        logStrategy = strategy
    }

    protected abstract fun initStrategy(): ILogMachineStrategy<T>

    override fun write(data: String) {
        NativeHandler.getInstance().write(logType(), data)
    }

    override fun read(): List<String> {
        return read(Date())
    }

    /**
     * Only the day of the date matters, because getFileName formats it as yyyy_MM_dd. A missing
     * file gives an empty list, not null.
     */
    override fun read(date: Date): List<String> {
        val logFile = File(CachePathUtils.getLogDirPath(), getFileName(date.time))
        return if (logFile.exists()) {
            FileIOUtils.readFile2List(logFile)
        } else {
            ArrayList()
        }
    }

    override fun delete(): Boolean {
        return delete(Date())
    }

    /**
     * Looks in the log directory first, then in the crash log directory under the same name;
     * returns false if neither file exists or the delete fails.
     */
    override fun delete(date: Date): Boolean {
        val fileName = getFileName(date.time)
        // 删除日志文件
        var logFile = File(CachePathUtils.getLogDirPath(), fileName)
        if (!logFile.exists()) {
            logFile = File(CachePathUtils.getCrashLogDirPath(), fileName)
        }
        return logFile.exists() && logFile.delete()
    }

    override fun getFileName(date: Long): String {
        return "${logType()}-${DateUtil.date(date, "yyyy_MM_dd")}"
    }

    /**
     * Each vararg becomes one JSON array element, nulls included. The overload below takes the
     * data first and the file second, so the arguments are swapped here.
     */
    override fun send(file: String, vararg data: Any?): ITask<IGatewayService.GatewayRespondInfo> {
        val ja = JSONArray()
        data.forEach { ja.add(it) }
        val jsonData = ja.toJSONString()
        return send(jsonData, file)
    }

    override fun send(data: String, file: String): ITask<IGatewayService.GatewayRespondInfo> {
        return Tasker.just(object : Func0<IGatewayService.GatewayRequestInfo> {
            override fun call(): IGatewayService.GatewayRequestInfo {

                // Passing true makes the fastjson object keep insertion order, so the fields
                // serialise in the order they are set.
                val params = JSONObject(true)
                params["act_id"] = "1403"
                params["log_type"] = logType()
                params["device_id"] = DeviceUtil.getDeviceId()
                params["device_type"] = android.os.Build.MODEL
                params["device_os"] = "Android"
                params["os_version_code"] = Build.VERSION.SDK_INT
                params["os_version_name"] = Build.VERSION.RELEASE
                // 发送堆栈数据（把堆栈数据进行压缩，压缩算法采用 GZIP，并使用 Base64 输出）
                params["stack_info"] = compressData(data)
                // If the package lookup fails, only the stack trace is printed and the request is
                // still sent without the app fields.
                try {
                    val pkgName = Utils.getApp().packageName
                    if (mPkgInfo == null) {
                        mPkgInfo = Utils.getApp().packageManager.getPackageInfo(pkgName, 0)
                    }
                    params["app_pkg_name"] = pkgName
                    params["app_version_code"] = mPkgInfo?.versionCode
                    params["app_version_name"] = mPkgInfo?.versionName

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                //　额外参数（传入几个特定的）
                val ext = extArgs()
                ext["send_time"] = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ")
                ext["file_date"] = file
                ext["sdk_version"] = "2.0.0-Alpha30"
                params["ext"] = ext

                val requestInfo = IGatewayService.GatewayRequestInfo()
                requestInfo.body = params.toJSONString()
                requestInfo.servicePath = "sdkerr"
                return requestInfo
            }
        }).taskMap(object : Func1<IGatewayService.GatewayRequestInfo, ITask<IGatewayService.GatewayRespondInfo>> {
            override fun call(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo> {
                return gatewayService().distribute(info)
            }
        }).toTask()
    }

    private fun compressData(data: String): String {
        // Converts the string to UTF-8 bytes, compresses them, then encodes them with
        // Base64.DEFAULT, which inserts line breaks into longer output.
        return Base64.encode(
            getCompressHandler().compress(data.toByteArray(charset = Charsets.UTF_8)),
            Base64.DEFAULT
        ).toString(charset = Charsets.UTF_8)
    }

    private fun getCompressHandler(): ICompressHandler {
        if (compressHandler == null) {
            // Looked up by the "net" group and the "GZIP" name; if nothing is found, the !! below
            // throws.
            compressHandler = ServiceFinderProxy.findService(
                "net", ICompressHandler::class.java, "GZIP"
            )
        }
        return compressHandler!!
    }

    private fun gatewayService(): IGatewayService {
        if (mGatewayService == null) {
            mGatewayService = ServiceFinderProxy.findService(IGatewayService::class.java)
        }
        return mGatewayService!!
    }

    override fun isXCrashFile(file: File): Boolean {
        // A file counts as a crash file if "tombstone" appears anywhere in its name, not only at
        // the start.
        return file.name.contains(X_CRASH_PREFIX)
    }
}
