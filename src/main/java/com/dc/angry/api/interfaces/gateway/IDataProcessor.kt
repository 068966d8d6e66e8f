/*
 * Declares the byte pipeline for gateway messages. Compression and encryption are chosen by
 * protobuf enum types, each with its own handler lookup. The encrypt and decrypt calls, genCPub
 * and setupSPub all take an Int who along with their other arguments.
 */
package com.dc.angry.api.interfaces.gateway

import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.ICryptoHandler
import com.dianchu.chaosgateway.MessageProtos

interface IDataProcessor {
    val compressType: MessageProtos.CompressType
    val encryptType: MessageProtos.DataHandleType
    /**
     * Both handler lookups return a nullable handler, so callers must deal with a type that has
     * none.
     */
    fun getCompressHandler(type: MessageProtos.CompressType): ICompressHandler?
    fun getEncryptHandler(type: MessageProtos.DataHandleType): ICryptoHandler?
    fun decrypt(who: Int, type: MessageProtos.DataHandleType, data: ByteArray): ByteArray
    fun decompress(type: MessageProtos.CompressType, data: ByteArray): ByteArray
    fun compress(type: MessageProtos.CompressType, data: ByteArray): ByteArray
    fun encrypt(who: Int, type: MessageProtos.DataHandleType, data: ByteArray): ByteArray
    fun init()
    fun genCPub(who: Int): String?
    fun releaseAll()
    fun setupSPub(who: Int, sPub: String?)
}
