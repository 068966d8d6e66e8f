/*
 * Declares product lookups that map client products and product ids onto native product info and
 * pay ids, and report localized prices. It also refreshes the native product set either from a
 * remote source or from a JSON config map.
 */
package com.dc.angry.api.interfaces

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.external.IPayService

interface IProductManager {
    fun convertAsNativeProduct(product: IPayService.ClientProduct): IPayService.NativeProductInfo?
    fun mapProductIdToPayId(productId: String): String?
    fun getProductInfoByPayId(payId: String): IPayService.NativeProductInfo?
    fun getProductLocalizePrice(productIds: List<String>): List<IPayService.ProductLocalizePrice>
    fun getConfigurePayIdList(): List<String>
    fun updateNativeProductFromRemote()
    fun isProductUpdatedFromRemote():Boolean
    fun updateNativeProductFromConfig(productMap: JSONObject):Unit
    fun onServiceRegistered()
}
