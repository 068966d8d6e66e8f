package com.dc.angry.google_pay

import com.dc.angry.api.interfaces.IProductManager
import com.dc.angry.api.service.external.IPayService

interface IGoogleProductManager: IProductManager {

    // 1. Get native product list(information) withs remote amount will be load in this api.
    fun getNativeProductList(): List<IPayService.NativeProductInfo>

    /**
     * Throws once connection retries are exhausted.
     */
    @Throws(Throwable::class)
    suspend fun connectGoogle(retryTimes: Int)
}
