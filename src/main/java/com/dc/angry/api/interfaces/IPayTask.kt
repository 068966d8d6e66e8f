/*
 * Declares a payment contract generic over a purchase type T. Task-returning calls pay, consume
 * and query orders, and suspending calls list unconsumed purchases of type T and consume one.
 */
package com.dc.angry.api.interfaces

import android.app.Activity

import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.ITask

interface IPayTask<T> {
    fun doPay(activity: Activity, productInfo: IPayService.NativeProductInfo, roleInfo: IPayService.Role, payload: String): ITask<String>
    fun consumeOrder(info: IPayService.NativeProductInfo): ITask<String>
    fun checkUnconsumedOrder(payId: String): ITask<Boolean>
    fun queryOrderInfoList(): ITask<List<OrderInfo>>
    fun autoConsumeOrders()


    /**
     * The payIds list may be null, as the signature allows.
     */
    suspend fun queryUnconsumedOrders(payIds: List<String>?): List<T>
    suspend fun consumeOrder(purchase: T)
}
