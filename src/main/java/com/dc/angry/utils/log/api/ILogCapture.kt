/*
 * Declares one logging method per category, each taking a message and arguments; crash logs also
 * take an origin.
 */
package com.dc.angry.utils.log.api

interface ILogCapture {

    fun logCode(msg: String?, vararg obj: Any?)

    fun logCrash(typeFrom: String, msg: String?, vararg obj: Any?)

    fun logEvent(msg: String?, vararg obj: Any?)

    fun logNetwork(msg: String?, vararg obj: Any?)

    fun logPush(msg: String?, vararg obj: Any?)

}
