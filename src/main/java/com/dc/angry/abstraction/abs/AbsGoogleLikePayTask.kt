/*
 * Runs a store-style purchase flow on coroutines and the task library: subclasses connect to the
 * third-party pay center, launch the purchase and turn a store purchase into a PurchaseResult,
 * while this class creates orders, has them verified and consumes them through the pay helper.
 * doPay connects, refuses to start while an unconsumed purchase for the same pay id exists,
 * creates an order, pays, then verifies and consumes. autoConsumeOrders, consumeOrder and
 * queryOrderInfoList work on purchases left unconsumed. Callback-style ITask results and the store
 * query callback are turned into suspend calls with suspendCoroutine, and each public flow calls
 * connectThirdPartPayCenter before any query.
 */
package com.dc.angry.abstraction.abs

import android.app.Activity
import android.text.TextUtils
import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.PayEventNotice
import com.dc.angry.abstraction.impl.pay.PurchaseResult
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.interfaces.IPayTask
import com.dc.angry.api.interfaces.IProductManager
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPayService.NativeProductInfo
import com.dc.angry.api.service.external.IPayService.PayEx
import com.dc.angry.api.service.external.IPayService.PayExFactory.PAY_QUERY_UNCONSUMED_ERROR
import com.dc.angry.api.service.external.IPayService.PayExFactory.PAY_UNCONSUMED_ITEM
import com.dc.angry.api.service.external.IPayService.PayExFactory.PAY_UNKNOWN
import com.dc.angry.api.service.external.IPayService.Role
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.StringUtils
import com.dc.angry.utils.log.Agl
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * productMgr supplies the configured pay id list and maps a pay id to its NativeProductInfo; it is
 * also handed to the helper for order creation and checks.
 */
abstract class AbsGoogleLikePayTask<T>(internal val productMgr: IProductManager) : IPayTask<T> {

    /**
     * Filled on the first read of payHelper and reused after that.
     */
    private var mPayHelper: IPayHelper? = null

    /**
     * Replaced at the start of every doPay call; syncAndConsumeOrder reads it only when
     * fromUnconsumed is false, which happens only inside doPay after it has been set.
     */
    private lateinit var mPayNotice: PayEventNotice

    internal val payHelper
        get() = if (mPayHelper == null) {
            // The helper is looked up by the "helper/pay" key only when nothing is cached yet.
            mPayHelper = ServiceFinderProxy.findService("helper/pay", IPayHelper::class.java)
            mPayHelper!!
        } else {
            mPayHelper!!
        }

    protected abstract fun getNoticeSender(): String

    /**
     * The callback gets the query result and, on success, a function that maps a pay id to its
     * pending purchase or to null.
     */
    protected abstract fun queryThirdPartUnconsumedOrders(callback: Action2<IabCommonResult, Func1<T, String>?>)

    protected abstract fun getServiceProvider(): String

    protected abstract fun getCheckOrderHttpPath(): String

    protected abstract fun getCheckOrderPayFlag(): String

    protected abstract fun convertPurchaseResult(purchase: T): PurchaseResult

    /**
     * Suspends until the store purchase finishes; doPay passes the new order id as extra.
     */
    protected abstract suspend fun payOrder(activity: Activity, payId: String, extra: String): T

    /**
     * Must complete before any unconsumed-order query, so every flow below calls it first.
     */
    protected abstract suspend fun connectThirdPartPayCenter()

    /**
     * Fire-and-forget: a failure on one purchase is logged and the loop goes on with the next, and
     * a failure to connect or query only logs.
     */
    override fun autoConsumeOrders() {
        CoroutineScope(Dispatchers.Default).launch {
            runCatching {
                connectThirdPartPayCenter()
                queryUnconsumedOrders(null).forEach {
                    runCatching {
                        val payId = convertPurchaseResult(it).payId
                        // Purchases whose pay id productMgr does not know are skipped and left
                        // unconsumed.
                        productMgr.getProductInfoByPayId(payId)?.let { info ->
                            consumeOrderChecker(it, info)
                        }
                    }.onFailure { ex -> Agl.d(ExHandleUtils.exMsg(ex)) }
                }
            }.onFailure { ex -> Agl.d(ExHandleUtils.exMsg(ex)) }
        }
    }

    override suspend fun queryUnconsumedOrders(payIds: List<String>?): List<T> {
        return suspendCoroutine { coroutine ->
            // 在主线程查询第三方未消耗订单
            CoroutineScope(Dispatchers.Main).launch {
                kotlin.runCatching {
                    queryThirdPartUnconsumedOrders(Action2 { queryResult, queryResultReceiver ->
                        if (queryResult.isSuccess) {
                            // A null payIds means every configured pay id; for ["a","b"] where the
                            // receiver returns a purchase only for "b", the result holds one
                            // purchase.
                            val iterator = (payIds ?: productMgr.getConfigurePayIdList()).iterator()
                            val orders = ArrayList<T>()
                            while (iterator.hasNext()) {
                                val order = queryResultReceiver?.call(iterator.next())
                                if (null != order) {
                                    orders.add(order)
                                }
                            }
                            coroutine.resume(orders)
                        } else {
                            // The response code and message travel in PayQueryException, which
                            // callers turn into PAY_QUERY_UNCONSUMED_ERROR.
                            coroutine.resumeWithException(PayQueryException(queryResult.response, queryResult.message))
                        }
                    })
                }.onFailure {
                    // Covers exceptions thrown while starting the query, before any callback runs.
                    coroutine.resumeWithException(it)
                }
            }
        }
    }

    override fun doPay(activity: Activity, productInfo: NativeProductInfo, roleInfo: Role, payload: String): ITask<String> {
        // hookMap turns the product into the order id string that is passed to await.onSuccess.
        return Tasker.just(productInfo)
                .hookMap<NativeProductInfo, String>(Action2 { product, await ->
                    CoroutineScope(Dispatchers.Default).launch {
                        kotlin.runCatching {
                            // The role id is attached before the start event so that each later
                            // notice carries it.
                            mPayNotice = PayEventNotice(getNoticeSender())
                            mPayNotice.setupRoleId(roleInfo.roleId)
                            mPayNotice.noticeStartPay()
                            //查询是否有未完成的订单
                            connectThirdPartPayCenter()
                            val unConsumedOrders = runCatching {
                                queryUnconsumedOrders(arrayListOf(product.configPayId))
                            }.getOrElse {
                                // The code and info are copied only when the failure came from the
                                // store query itself; otherwise they are null.
                                val queryException = it as? PayQueryException
                                throw PAY_QUERY_UNCONSUMED_ERROR.create(it, queryException?.code, queryException?.info)
                            }
                            // A new order is created only when no purchase for this pay id is
                            // pending.
                            if (unConsumedOrders.isEmpty()) {
                                //获取订单
                                mPayNotice.createOrderStage()
                                val resp = runCatching {
                                    forTask(payHelper.createOrder(getServiceProvider(), product, roleInfo,
                                            payload, getCheckOrderPayFlag(), null, productMgr))
                                }.getOrElse { err ->
                                    throw payHelper.convertErrorForCreateOrder(err)
                                }
                                val orderId = resp.order_id
                                mPayNotice.updateOrderId(orderId)
                                mPayNotice.payOrderStage()
                                // The order id goes into the purchase as extra;
                                // consumeOrderChecker later reads a non-JSON developerPayload back
                                // as the order id.
                                val purchase = payOrder(activity, product.configPayId, orderId)
                                mPayNotice.noticePurchaseSuccess()
                                mPayNotice.checkOrderStage()
                                runCatching {
                                    // fromUnconsumed is false, so the check result is reported
                                    // through mPayNotice before the purchase is consumed.
                                    syncAndConsumeOrder(orderId, purchase, false)
                                }.onFailure { ex -> throw payHelper.convertErrorForCheckOrder(ex) }
                                await.onSuccess(orderId)
                            } else {
                                // The first pending purchase's developerPayload is reported as its
                                // order id, and the payment then fails with PAY_UNCONSUMED_ITEM.
                                val orderId = convertPurchaseResult(unConsumedOrders[0]).developerPayload
                                mPayNotice.noticeOrderUnconsumed(orderId)
                                throw PAY_UNCONSUMED_ITEM.create()
                            }
                        }.onFailure {
                            mPayNotice.errorHandle(it)
                            // Any error that is not already a PayEx reaches the caller wrapped as
                            // PAY_UNKNOWN.
                            await.onError(if (it is PayEx) it else PAY_UNKNOWN.create(it))
                        }
                    }
                }).toTask()
    }

    @Suppress("CascadeIf")
    internal suspend fun consumeOrderChecker(purchaseUnconsumed: T, productInfo: NativeProductInfo): String {
        val purchaseResult = convertPurchaseResult(purchaseUnconsumed)
        val developerPayload = purchaseResult.developerPayload
        return if (StringUtils.isValidJson(developerPayload)) {
            consumeOldSDKOrder(purchaseUnconsumed, "-1")
        } else {
            syncAndConsumeOrder(developerPayload, purchaseUnconsumed, true)
        }
    }

    internal suspend fun consumeOldSDKOrder(purchase: T, oid: String): String {
        val purchaseResult = convertPurchaseResult(purchase)
        // An empty response code becomes "-1", and consumeOrder runs only after the check
        // returned, so a failed check leaves the purchase pending.
        val response = forTask(payHelper.checkOldSDKOrder(purchaseResult.signature, purchaseResult.receipt, oid))
        var code = response
        if (TextUtils.isEmpty(code)) {
            code = "-1"
        }
        consumeOrder(purchase)
        return code
    }

    internal suspend fun syncAndConsumeOrder(orderId: String, purchase: T, fromUnconsumed: Boolean): String {
        val purchaseResult = convertPurchaseResult(purchase)
        // The server checks the purchase's signature and receipt against the order id and pay id
        // at the path given by the subclass.
        val response = forTask(payHelper.checkConsumeTypeOrder(
                getServiceProvider(),
                orderId,
                purchaseResult.payId,
                purchaseResult.signature,
                purchaseResult.receipt,
                getCheckOrderHttpPath(),
                productMgr
        ))
        // An empty response code is replaced by "-1", the same fallback as for old-SDK orders.
        var code = response
        if (TextUtils.isEmpty(code)) {
            code = "-1"
        }
        // Purchases restored from the unconsumed list are checked without sending payment-flow
        // notices.
        if (!fromUnconsumed) {
            mPayNotice.noticeCheckOrderResult(code)
        }
        // The purchase is consumed only after the check returned a code, so a failed check leaves
        // it pending for a later retry.
        consumeOrder(purchase)
        return code
    }

    override fun queryOrderInfoList(): ITask<List<OrderInfo>> {
        // The empty task only serves as a start for hookMap, and its value is ignored.
        return Tasker.empty<OrderInfo>()
                .hookMap<Any?, List<OrderInfo>>(Action2 { _, await ->
                    CoroutineScope(Dispatchers.Default).launch {
                        kotlin.runCatching {
                            connectThirdPartPayCenter()
                            val devPayloadList = ArrayList<String>()
                            // Collects the developerPayload of every pending purchase across all
                            // configured pay ids, then asks the helper for their order info.
                            queryUnconsumedOrders(null).forEach {
                                devPayloadList.add(convertPurchaseResult(it).developerPayload)
                            }
                            await.onSuccess(forTask(payHelper.queryOrderInfoList(devPayloadList)))
                        }.onFailure { ex ->
                            await.onError(if (ex is PayEx) ex else PAY_UNKNOWN.create(ex))
                            Agl.d(ExHandleUtils.exMsg(ex))
                        }
                    }
                }).toTask()
    }

    /**
     * Resolves to true when at least one purchase for payId is still pending.
     */
    override fun checkUnconsumedOrder(payId: String): ITask<Boolean> {
        return Tasker.empty<Boolean?>()
                .hookMap<Any?, Boolean>(Action2 { _, await ->
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            connectThirdPartPayCenter()
                            val unConsumedList = try {
                                queryUnconsumedOrders(arrayListOf(payId))
                            } catch (e: Exception) {
                                val queryException = e as? PayQueryException
                                throw PAY_QUERY_UNCONSUMED_ERROR.create(e, queryException?.code, queryException?.info)
                            }
                            await.onSuccess(unConsumedList.isNotEmpty())
                        } catch (err: Exception) {
                            await.onError(if (err is PayEx) err else PAY_UNKNOWN.create(err))
                        }
                    }
                }).toTask()
    }

    override fun consumeOrder(info: NativeProductInfo): ITask<String> {
        // Each call to await starts the work again, so awaiting the task twice connects, queries
        // and consumes twice.
        return object : ITask<String> {
            override fun await(await: IAwait<String>) {
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        connectThirdPartPayCenter()
                        val unConsumedList = try {
                            queryUnconsumedOrders(arrayListOf(info.configPayId))
                        } catch (e: Exception) {
                            val queryException = e as? PayQueryException
                            throw PAY_QUERY_UNCONSUMED_ERROR.create(e, queryException?.code, queryException?.info)
                        }
                        // Only the first pending purchase is checked and consumed; with none
                        // pending the result is "-1".
                        if (unConsumedList.isNotEmpty()) {
                            val msg = try {
                                consumeOrderChecker(unConsumedList[0], info)
                            } catch (err: Throwable) {
                                // Check failures are mapped by the helper, then reported through
                                // await.onError like other PayEx errors.
                                throw payHelper.convertErrorForCheckOrder(err)
                            }
                            await.onSuccess(msg)
                        } else {
                            await.onSuccess("-1")
                        }
                    } catch (err: Exception) {
                        await.onError(if (err is PayEx) err else PAY_UNKNOWN.create(err))
                    }
                }
            }
        }
    }

    /**
     * Suspends until the task reports a result, resumes with its value or throws its error, and
     * the disposable it passes is ignored.
     */
    internal suspend fun <T> forTask(task: ITask<T>): T {
        return suspendCoroutine { coroutine ->
            task.await(object : IAwait<T> {
                override fun onSubscribe(disposable: IDisposable) {}
                override fun onSuccess(value: T) {
                    coroutine.resume(value)
                }

                override fun onError(e: Throwable) {
                    coroutine.resumeWithException(e)
                }
            })
        }
    }
}
