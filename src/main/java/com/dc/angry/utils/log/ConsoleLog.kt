/*
 * Logs messages only while debug mode is on, sending them either to android.util.Log or to the
 * pretty-printing Logger library depending on the system-log switch. The constructor builds two
 * priority-to-action maps, slot 0 for the platform log and slot 1 for Logger, and takes the
 * starting debug mode from Utils. Each public logging method wraps its work in an Action0 and
 * hands it to call, which runs it only in debug mode and swallows any Throwable. Inside,
 * getLogAction picks the map by isSystemLog and the action by priority.
 */
package com.dc.angry.utils.log

import android.util.SparseArray

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.api.ILogger
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import java.util.HashMap

class ConsoleLog : ILogger {

    /**
     * Starts false, but the constructor sets it from Utils.isDebugMode(); while false, call drops
     * every message and getClassName returns an empty prefix.
     */
    private var isDebugMode= false
    /**
     * False by default, so messages go to the Logger map in slot 1 until toggleSystemLog(true) is
     * called.
     */
    private var isSystemLog= false

    /**
     * Keyed 0 for the platform-log actions and 1 for the Logger actions; each map holds d, e, i, v
     * and w.
     */
    private val loggerMap: SparseArray<Map<ILogger.P, Action2<String, Array<out Any?>?>>> =
        SparseArray()

    private val TAG: String
    /**
     * Formats only when there are arguments, so a message containing % with no arguments passes
     * through unchanged; "id=%d" with [3] gives "id=3".
     */
    private fun createMessage(message: String, args: Array<out Any?>?): String {
        return if (args == null || args.isEmpty()) {
            message
        } else String.format(message, *args)
    }

    init {
        TAG = ("ANGRY_LOG")

        // Pretty output without thread info, showing one method line with method offset 6, under
        // the same tag as the platform log.
        val formatStrategy =
            PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(1)
                .methodOffset(6).tag(TAG).build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

        val logger = HashMap<ILogger.P, Action2<String, Array<out Any?>?>>()

        logger[ILogger.P.d] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                android.util.Log.d(TAG,createMessage(msg,args))
            }
        }
        logger[ILogger.P.e] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                android.util.Log.e(TAG,createMessage(msg,args))
            }
        }
        logger[ILogger.P.i] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                android.util.Log.i(TAG,createMessage(msg,args))
            }
        }
        logger[ILogger.P.v] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                android.util.Log.v(TAG,createMessage(msg,args))
            }
        }
        logger[ILogger.P.w] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                android.util.Log.w(TAG,createMessage(msg,args))
            }
        }
        loggerMap.put(0, logger)

        // 开发者调试日志
        val devLogger = HashMap<ILogger.P, Action2<String, Array<out Any?>?>>()
        // Logger receives the raw message and arguments and does its own formatting; a null
        // argument array means no arguments are passed.
        devLogger[ILogger.P.d] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                if (args==null)Logger.d(msg, *arrayOf<Any>()) else Logger.d(msg,*args)
            }
        }
        devLogger[ILogger.P.e] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                if (args==null)Logger.e(msg) else Logger.e(msg,*args)
            }
        }
        devLogger[ILogger.P.i] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                if (args==null)Logger.i(msg) else Logger.i(msg,*args)
            }
        }
        devLogger[ILogger.P.v] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                if (args==null)Logger.v(msg) else Logger.v(msg,*args)
            }
        }
        devLogger[ILogger.P.w] = object : Action2<String, Array<out Any?>?> {
            override fun call(msg: String, args: Array<out Any?>?) {
                if (args==null)Logger.w(msg) else Logger.w(msg,*args)
            }
        }
        loggerMap.put(1, devLogger)

        toggleDebugMode(Utils.isDebugMode())

    }

    override fun toggleSystemLog(toSystemLog: Boolean) {
        isSystemLog = toSystemLog
    }

    override fun toggleDebugMode(toDebug: Boolean) {
        isDebugMode = toDebug
    }

    override fun isDebugMode(): Boolean {
        return isDebugMode
    }
    /**
     * Gives a "[File]" prefix for lm output from the file name of stack frame index 5, with any
     * .java or .kt suffix removed, so "ConsoleLog.kt" becomes "[ConsoleLog]". With five frames or
     * fewer it uses this class's simple name, and outside debug mode it returns an empty string.
     */
    private fun getClassName():String{
        if (!isDebugMode){
            return ""
        }
        val stackTrace=Thread.currentThread().stackTrace
        return if (stackTrace.size>5){
            val stackTraceElement=stackTrace[5]
            val fileName = stackTraceElement.fileName
            "[${fileName.replace("(\\.java|\\.kt)".toRegex(),"")}]"
        }else{
            "[${javaClass.simpleName}]"

        }
    }

    override fun lm(vararg obj: Any?) {
        // Joins each item's string form, then logs the result at debug priority with null
        // arguments, so no format arguments are applied.
        val builder = StringBuilder()
        for (item in obj) {
            builder.append(item)
        }
        this.call(object :Action0{
            override fun call() {
                getLogAction(ILogger.P.d).call( getClassName()+builder.toString(), null)
            }

        })

    }

    /**
     * Unlike d, i, w and e, the lm variants prepend the getClassName prefix to the message.
     */
    override fun lm(msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(ILogger.P.d).call(getClassName()+msg, obj)
            }
        })
    }

    /**
     * The caller chooses the priority; it must have an entry in the selected map, or getValue
     * throws, which call catches and prints.
     */
    override fun lm(priority: ILogger.P, msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(priority).call(getClassName()+msg, obj)
            }
        })
    }

    override fun d(msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(ILogger.P.d).call(msg, obj)
            }
        })
    }

    override fun i(msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(ILogger.P.i).call(msg, obj)
            }
        })
    }

    override fun w(msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(ILogger.P.w).call(msg, obj)
            }
        })
    }

    override fun e(msg: String, vararg obj: Any?) {
        call(object : Action0 {
            override fun call() {
                getLogAction(ILogger.P.e).call(msg, obj)
            }
        })
    }

    /**
     * The supplier is only invoked inside call, so building the message and arguments is skipped
     * when debug mode is off.
     */
    override fun d(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call(object : Action0 {
            override fun call() {
                val params = argStruct(arg)
                getLogAction(ILogger.P.d).call(params.getItem1(), params.getItem2())
            }
        })
    }

    override fun i(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call(object : Action0 {
            override fun call() {
                val params = argStruct(arg)
                getLogAction(ILogger.P.i).call(params.getItem1(), params.getItem2())
            }
        })
    }

    override fun w(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call(object : Action0 {
            override fun call() {
                val params = argStruct(arg)
                getLogAction(ILogger.P.w).call(params.getItem1(), params.getItem2())
            }
        })
    }

    override fun e(arg: Func0<Tuple2<String, Array<out Any>?>>) {
        call(object : Action0 {
            override fun call() {
                val params = argStruct(arg)
                getLogAction(ILogger.P.e).call(params.getItem1(), params.getItem2())
            }
        })
    }

    /**
     * Replaces a null argument array with an empty one and keeps the message.
     */
    private fun argStruct(arg: Func0<Tuple2<String, Array<out Any>?>>): Tuple2<String, Array<out Any>?> {
        val res = arg.call()
        return if (res.getItem2() == null) Tuple2(res.getItem1(), arrayOf<Any>()) else res
    }

    /**
     * Runs the action synchronously and only in debug mode; any Throwable, such as one from a bad
     * format string, is printed instead of reaching the caller.
     */
    private fun call(action: Action0) {
        if (isDebugMode) {
            try {
                action.call()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    private fun _getLogger(): Map<ILogger.P, Action2<String, Array<out Any?>?>> {
        // Selects slot 0 when system logging is on, otherwise slot 1.
        return loggerMap.get(if (isSystemLog) 0 else 1)
    }

    private fun getLogAction(level: ILogger.P): Action2<String, Array<out Any?>?> {
        return _getLogger().getValue(level)
    }


}
