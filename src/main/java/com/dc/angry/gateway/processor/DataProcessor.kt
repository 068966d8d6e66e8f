/*
 * Maps each compression and data-handling type to a handler registered in the "net" service group,
 * then routes byte arrays through the handler chosen for a given type. init fills the two maps and
 * must run first; before it, every lookup returns null. encrypt, decrypt, compress and decompress
 * each look up the handler, call it, and wrap any failure, including a missing handler, in a
 * gateway error with its own code. The active compress and encrypt types are read by number from
 * the held DataHandle config.
 */
package com.dc.angry.gateway.processor

import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.ICryptoHandler
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory
import com.dc.angry.gateway.bean.DataHandle
import com.dianchu.chaosgateway.MessageProtos.CompressType
import com.dianchu.chaosgateway.MessageProtos.DataHandleType

class DataProcessor : IDataProcessor {
    private val compressHandlers = HashMap<CompressType, ICompressHandler>()
    private val encryptHandlers = HashMap<DataHandleType, ICryptoHandler>()
    private var handleConfig : DataHandle = DataHandle()

    override fun init() {
        ServiceFinderProxy.getServiceDispatcher().getServiceContainerWithGroup("net").apply {
            // Each registered name must equal a DataHandleType constant name, since valueOf throws
            // for any other; a later entry with the same type replaces the earlier one.
            from(ICryptoHandler::class.java).forEach { (name, creator) ->
                val type = DataHandleType.valueOf(name)
                encryptHandlers[type] = creator.call()
            }
            from(ICompressHandler::class.java).forEach { (name, creator) ->
                val type = CompressType.valueOf(name)
                compressHandlers[type] = creator.call()
            }
        }
    }

    override fun releaseAll() {
        // Only the handler for the configured encrypt type is cleared; handlers stored under other
        // types keep their state.
        getEncryptHandler(encryptType)?.apply {
            this.clear()
        }
    }

    /**
     * Key generation and remote key setup both go through the ENCRYPTION handler, returning null
     * or doing nothing when none is registered.
     */
    override fun genCPub(who: Int): String? {
        //return the c public key
        return encryptHandlers[DataHandleType.ENCRYPTION]?.genClientPublicKey(who)
    }

    override fun setupSPub(who: Int, sPub: String?) {
        //setup the s public key
        encryptHandlers[DataHandleType.ENCRYPTION]?.setRemotePublicKey(who, sPub)
    }

    override fun getCompressHandler(type: CompressType): ICompressHandler? {
        return compressHandlers[type]
    }

    override fun getEncryptHandler(type: DataHandleType): ICryptoHandler? {
        return encryptHandlers[type]
    }

    override val compressType: CompressType get() {
        return CompressType.forNumber(config.compressType)
    }

    override val encryptType: DataHandleType get() {
        return DataHandleType.forNumber(config.encryptType)
    }

    private val config: DataHandle
        get(){
            return handleConfig;
        }

    override fun encrypt(who: Int, type: DataHandleType, data: ByteArray): ByteArray {
        try {
            // A missing handler makes !! throw NullPointerException, which the catch wraps like
            // any other handler failure.
            return getEncryptHandler(type)!!.encrypt(who, data)
        } catch (th: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(th, 903, th.message)
        }
    }

    override fun decrypt(who: Int, type: DataHandleType, data: ByteArray): ByteArray {
        try {
            return getEncryptHandler(type)!!.decrypt(who, data)
        } catch (th: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(th, 904, th.message)
        }
    }

    override fun compress(type: CompressType, data: ByteArray): ByteArray {
        try {
            return getCompressHandler(type)!!.compress(data)
        } catch (th: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(th, 901, th.message)
        }
    }

    override fun decompress(type: CompressType, data: ByteArray): ByteArray {
        try {
            return getCompressHandler(type)!!.decompress(data)
        } catch (th: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(th, 902, th.message)
        }
    }
}
