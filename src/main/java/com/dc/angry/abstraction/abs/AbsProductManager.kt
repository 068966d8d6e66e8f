/*
 * Keeps two maps filled from config JSON: product id to pay id, and pay id to native product info,
 * and answers lookups and localized price lists from them. onServiceRegistered hooks Android
 * start/stop and gateway connection events, and the init block calls it as soon as the Android
 * service can be found. When the app returns to the foreground more than half an hour after its
 * last stop, the update flag is cleared and updateNativeProductFromRemote is called. When a
 * subclass reports a remote update, the pay-id map goes to the pay helper at once if the gateway
 * is connected, or else on the next gateway connection.
 */
package com.dc.angry.abstraction.abs

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.IAndroidLifeCycle
import com.dc.angry.api.interfaces.IProductManager
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.global.GlobalDefined
import com.dc.angry.utils.common.PriceUtil
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap

abstract class AbsProductManager : IProductManager {

    /**
     * Makes onServiceRegistered register its listeners at most once, whether it is reached from
     * the init block or from outside.
     */
    private var serviceInitialized = false

    /**
     * Set when an update is reported while the gateway is down, and cleared by sendDirtyOrderData,
     * so that onConnected sends the map only once.
     */
    private var waitSendDirtyData = false

    private var androidService: IAndroidService? = null

    private var payHelper: IPayHelper? = null

    private var gatewayInnerService: IGatewayInnerService? = null

    private var isProductUpdated: Boolean = false

    /**
     * 产品Id到原生产品Id（payId）的映射
     */
    protected val productIdMapToPayId: HashMap<String, String> = HashMap()

    /**
     * 原生产品Id（payId）到原生产品信息的映射
     */
    protected val payIdMapToNativeProduct: LinkedHashMap<String, IPayService.NativeProductInfo> = LinkedHashMap()

    override fun isProductUpdatedFromRemote(): Boolean {
        return isProductUpdated
    }

    /**
     * The LinkedHashMap keeps pay ids in the order they were first inserted, and replacing the
     * value for an existing pay id does not move it.
     */
    override fun getConfigurePayIdList(): List<String> {
        return payIdMapToNativeProduct.keys.toList()
    }

    final override fun onServiceRegistered() {
        if (serviceInitialized) return

        // For example, returning 31 minutes after the last stop is over the 1,800,000 ms limit and
        // triggers a refresh, while 10 minutes does not. Before any stop, the time is measured
        // from construction.
        getAndroidService()?.lifeCycle?.register(IAndroidLifeCycle.Type.OnStart, object : Action1<Array<Any?>> {
            override fun call(args: Array<Any?>?) {
                if (System.currentTimeMillis() - lastActivityOnStopTime > productExpiredTime) {
                    updateProductFromRemoteStatus(false)
                    updateNativeProductFromRemote()
                }
            }
        })

        getAndroidService()?.lifeCycle?.register(IAndroidLifeCycle.Type.OnStop, object : Action1<Array<Any?>> {
            override fun call(args: Array<Any?>?) {
                lastActivityOnStopTime = System.currentTimeMillis()
            }
        })

        getGatewayInnerService()?.registerGatewayMonitor(object : IGatewayTcpMonitor {
            override fun onConnected() {
                if (waitSendDirtyData) {
                    sendDirtyOrderData()
                }
            }

            override fun onDisconnected() {
                //Do nothing
            }

        })

        serviceInitialized = true
    }

    private fun sendDirtyOrderData() {
        // Hands over a read-only view of the live map, so later config updates can show through
        // it.
        getPayHelper()?.sendLocalizationPriceDirtyDatum(getCurrentProvider(), Collections.unmodifiableMap(payIdMapToNativeProduct))
        waitSendDirtyData = false
    }

    /**
     * Passing false only clears the flag. Passing true also sends the map now, or defers it until
     * the gateway connects.
     */
    protected fun updateProductFromRemoteStatus(isUpdated: Boolean) {
        this.isProductUpdated = isUpdated
        if (isUpdated) {
            if (getGatewayInnerService()?.isGatewayConnected() == true) {
                sendDirtyOrderData()
            } else {
                waitSendDirtyData = true
            }
        }
    }

    protected abstract fun getCurrentProvider(): String

    override fun getProductInfoByPayId(payId: String): IPayService.NativeProductInfo? {
        return payIdMapToNativeProduct[payId]
    }

    override fun mapProductIdToPayId(productId: String): String? {
        return productIdMapToPayId[productId]
    }

    /**
     * Keys of productMap are product ids; a second product with the same pay_id replaces the
     * earlier entry in payIdMapToNativeProduct, while both ids still map to it.
     */
    override fun updateNativeProductFromConfig(productMap: JSONObject) {
        // Entries are only added or overwritten, never removed. If remote_currency "USD" is given
        // but remote_amount is empty, the config amount (say "0.99") is used, and remotePrice
        // becomes "USD0.99".
        for (productId in productMap.keys ) {
            val productItem = productMap.getJSONObject(productId)
            val payId = productItem.getString("pay_id")
            productIdMapToPayId[productId] = payId
            val nativeProductInfo = IPayService.NativeProductInfo()
            nativeProductInfo.productId = productId
            nativeProductInfo.configPayId = payId
            nativeProductInfo.configAmount = productItem.getString("amount")
            nativeProductInfo.configCurrency = productItem.getString("currency")

            //根据远程数据更新
            val remoteAmount = productItem.getString("remote_amount")
            val remoteCurrency = productItem.getString("remote_currency")
            if (!TextUtils.isEmpty(remoteAmount)) {
                nativeProductInfo.remoteAmount = remoteAmount
            } else {
                nativeProductInfo.remoteAmount = nativeProductInfo.configAmount
            }
            if (!TextUtils.isEmpty(remoteCurrency)) {
                nativeProductInfo.remoteCurrency = remoteCurrency
            } else {
                nativeProductInfo.remoteCurrency = nativeProductInfo.configCurrency
            }
            nativeProductInfo.remotePrice = nativeProductInfo.remoteCurrency + nativeProductInfo.remoteAmount
            nativeProductInfo.productName = productItem.getString("productName")
            payIdMapToNativeProduct[payId] = nativeProductInfo
        }
    }

    /**
     * Converts micro units to an amount: 990000.0 becomes 0.99 before PriceUtil formats it.
     */
    protected fun microAmount2Amount(microAmount: Double): String {
        return PriceUtil.price(microAmount / 1000000.0)
    }

    protected fun microAmount2Amount(microAmount: String): String? {
        var result: String? = null
        if (!TextUtils.isEmpty(microAmount)) {
            try {
                val micro: Double = microAmount.toDouble()
                result = PriceUtil.price(micro / 1000000.0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Runs updateNativeProductFromRemote first. Ids with no pay id or no product info are skipped,
     * so the result can be shorter than productIds while keeping their order.
     */
    override fun getProductLocalizePrice(productIds: List<String>): List<IPayService.ProductLocalizePrice> {
        updateNativeProductFromRemote()
        val result = ArrayList<IPayService.ProductLocalizePrice>()
        for (productId in productIds) {
            val payId = productIdMapToPayId[productId]

            if (payId != null) {
                val item = payIdMapToNativeProduct[payId]
                if (item != null) {
                    val price = IPayService.ProductLocalizePrice()
                    price.productId = item.productId
                    price.amount = item.remoteAmount
                    price.currency = item.remoteCurrency
                    price.price = item.remotePrice
                    result.add(price)
                }
            }
        }
        return result
    }

    /**
     * Returns the shared map entry itself, so a non-empty client productName overwrites the stored
     * name for later callers too. Unknown ids throw PAY_PARAM_ERROR.
     */
    override fun convertAsNativeProduct(product: IPayService.ClientProduct): IPayService.NativeProductInfo {
        val payId = productIdMapToPayId[product.productId]
        if (payId != null) {
            val nativeProduct = payIdMapToNativeProduct[payId]
            if (nativeProduct != null) {
                if (!TextUtils.isEmpty(product.productName)) {
                    nativeProduct.productName = product.productName
                }
                return nativeProduct
            }
        }

        throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(GlobalDefined.code.PLUGIN_PRODUCT_ID_NOT_FOUND)
    }

    /**
     * Only a found service is cached, so a null result leads to another lookup on the next call.
     * The two getters below follow the same rule.
     */
    protected open fun getPayHelper(): IPayHelper? {
        if (payHelper == null) {
            payHelper = ServiceFinderProxy.findService("helper/pay", IPayHelper::class.java)
        }
        return payHelper
    }

    protected fun getAndroidService(): IAndroidService? {
        if (androidService == null) {
            androidService = ServiceFinderProxy.findService(IAndroidService::class.java)
        }
        return androidService
    }

    protected fun getGatewayInnerService(): IGatewayInnerService? {
        if (gatewayInnerService == null) {
            gatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        }
        return gatewayInnerService
    }

    private var lastActivityOnStopTime = System.currentTimeMillis()

    /**
     * 获取远程配置表的有效时间
     */
    private val productExpiredTime = 30 * 60 * 1000 //半小时

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below every initializer, or one placed after it could reset state such as
     * serviceInitialized once onServiceRegistered has run.
     */
    init {
        /**
         * 服务已可用时立即注册监听
         */
        getAndroidService()?.let {
            onServiceRegistered()
        }
    }
}
