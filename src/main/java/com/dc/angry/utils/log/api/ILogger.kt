package com.dc.angry.utils.log.api

import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2

/**
 * Console logger behind Agl. The lazy forms take a supplier of the message and its arguments, so
 * nothing is built while logging is off.
 */
interface ILogger {

    /**
     * Priorities from least to most severe: verbose, debug, info, warn, error.
     */
    enum class P { v, d, i, w, e }

    fun toggleSystemLog(toSystemLog: Boolean)

    fun toggleDebugMode(toDebug: Boolean)

    fun isDebugMode(): Boolean

    fun lm(vararg obj: Any?)

    fun lm(msg: String, vararg obj: Any?)

    fun lm(priority: P, msg: String, vararg obj: Any?)

    fun d(msg: String, vararg obj: Any?)

    fun i(msg: String, vararg obj: Any?)

    fun w(msg: String, vararg obj: Any?)

    fun e(msg: String, vararg obj: Any?)

    /**
     * The supplier gives the message and its arguments together; the arguments may be null.
     */
    fun d(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun i(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun w(arg: Func0<Tuple2<String, Array<out Any>?>>)

    fun e(arg: Func0<Tuple2<String, Array<out Any>?>>)
}
