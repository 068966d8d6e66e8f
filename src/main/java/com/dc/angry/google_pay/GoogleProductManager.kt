/*
 * Product manager contract adding the list of native products and a suspending billing connection
 * with retry.
 */
package com.dc.angry.google_pay

import com.dc.angry.api.interfaces.IProductManager
import com.dc.angry.api.service.external.IPayService.NativeProductInfo

internal interface GoogleProductManager:IProductManager {
    /**
     * 获取原生商品列表
     */
    fun getNativeProductList():List<NativeProductInfo>
    suspend fun connectWithRetry(retryCount: Int)
}
