/*
 * Holds the crypto and compression handlers that the gateway uses on network payloads, and hands
 * them out by protobuf enum type. init fills both maps from the "net" service group and must run
 * first. Until then every lookup returns null, and encrypt, decrypt, compress and decompress fail.
 * Those four methods wrap any failure into one gateway code error with codes 901 to 904, so
 * callers catch a single exception type. compressType and encryptType read numeric codes from a
 * DataHandle config.
 */
package com.dc.angry.gateway.processor

import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.ICryptoHandler
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.gateway.bean.DataHandle
import com.dianchu.chaosgateway.MessageProtos

internal class NetworkDataProcessor : IDataProcessor {
    /**
     * Filled only by init. Keys come from container key names through valueOf, so a name that
     * matches no enum constant makes init throw IllegalArgumentException.
     */
    private val compressHandlerMap = HashMap<MessageProtos.CompressType, ICompressHandler>()
    private val cryptoHandlerMap = HashMap<MessageProtos.DataHandleType, ICryptoHandler>()

    /**
     * Starts as a default DataHandle and is never reassigned here, so compressType and encryptType
     * reflect its defaults.
     */
    private var distributeConfig = DataHandle()

    /**
     * Each registered provider's call() runs once. If two keys map to the same enum constant, the
     * later one replaces the earlier.
     */
    override fun init() {
        val holder = ServiceFinderProxy.getServiceDispatcher()
            .getServiceContainerWithGroup("net")
        //加载加密算法
        holder.from(ICryptoHandler::class.java).let { inner ->
            inner.forEach { (key, value) ->
                cryptoHandlerMap[MessageProtos.DataHandleType.valueOf(key)] = value.call()
            }
        }
        //加载压缩算法
        holder.from(ICompressHandler::class.java).let { inner ->
            inner.forEach { (key, value) ->
                compressHandlerMap[MessageProtos.CompressType.valueOf(key)] = value.call()
            }
        }
    }

    /**
     * Clears only the handler for the current encryptType. If no handler is registered for that
     * type, nothing happens.
     */
    override fun releaseAll() {
        getEncryptHandler(encryptType)?.clear()
    }

    /**
     * Always uses the ENCRYPTION handler, whatever encryptType says. It returns null when no such
     * handler is loaded.
     */
    override fun genCPub(who: Int): String? {
        return cryptoHandlerMap[MessageProtos.DataHandleType.ENCRYPTION]?.genClientPublicKey(who)
    }

    override fun setupSPub(who: Int, sPub: String?) {
        cryptoHandlerMap[MessageProtos.DataHandleType.ENCRYPTION]?.setRemotePublicKey(who, sPub)
    }

    override fun getCompressHandler(type: MessageProtos.CompressType): ICompressHandler? {
        return compressHandlerMap[type]
    }

    override fun getEncryptHandler(type: MessageProtos.DataHandleType): ICryptoHandler? {
        return cryptoHandlerMap[type]
    }

    /**
     * Protobuf forNumber turns the stored int into its enum constant, or null for an unknown
     * number.
     */
    override val compressType: MessageProtos.CompressType
        get() = MessageProtos.CompressType.forNumber(getDataProcessConfig().compressType)

    override val encryptType: MessageProtos.DataHandleType
        get() = MessageProtos.DataHandleType.forNumber(getDataProcessConfig().encryptType)

    private fun getDataProcessConfig(): DataHandle {
        return distributeConfig
    }

    override fun encrypt(
        who: Int,
        type: MessageProtos.DataHandleType,
        data: ByteArray,
    ): ByteArray {
        // A missing handler makes !! throw NullPointerException. That exception is caught and
        // rethrown as code 903, like any handler error.
        try {
            return getEncryptHandler(type)!!.encrypt(who, data)
        } catch (e: Exception) {
            throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 903, e.message)
        }
    }

    override fun decrypt(
        who: Int,
        type: MessageProtos.DataHandleType,
        data: ByteArray,
    ): ByteArray {
        try {
            return getEncryptHandler(type)!!.decrypt(who, data)
        } catch (e: Exception) {
            throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 904, e.message)
        }
    }

    override fun compress(
        type: MessageProtos.CompressType,
        data: ByteArray,
    ): ByteArray {
        try {
            return getCompressHandler(type)!!.compress(data)
        } catch (e: Exception) {
            throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 901, e.message)
        }
    }

    override fun decompress(
        type: MessageProtos.CompressType,
        data: ByteArray,
    ): ByteArray {
        try {
            return getCompressHandler(type)!!.decompress(data)
        } catch (e: Exception) {
            throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 902, e.message)
        }
    }
}
