/*
 * Adapts the GoogleBillingClient to the AbsGoogleLikePayTask purchase flow. payOrder suspends
 * until PayCallback resumes it with a purchase or a PayEx exception. Consumption is dispatched to
 * the main thread and resumes once consumePurchase reports back. Unconsumed-order queries pass
 * through QueryResultAdapter, which turns each BillingResult into an IabCommonResult. Connecting
 * is delegated to the product manager's retry loop, and the string getters supply the fixed
 * identifiers the base class uses for provider, notices and server order checks.
 */
package com.dc.angry.google_pay

import android.app.Activity
import com.dc.angry.abstraction.abs.AbsGoogleLikePayTask
import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.PurchaseResult
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.global.GlobalDefined
import com.dc.angry.google_pay.b.BillingResult
import com.dc.angry.google_pay.b.PurchaseInfo
import com.dc.angry.google_pay.b.BillingEngine.PurchaseFlowCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class GooglePayTask(
    val google: GoogleBillingClient,
    private val productManager: GoogleProductManager
) :
    AbsGoogleLikePayTask<PurchaseInfo>(productManager) {

    override fun getServiceProvider(): String {
        return "google"
    }

    override suspend fun consumeOrder(purchaseOriginal: PurchaseInfo) {
        return consumeOnMainThread(purchaseOriginal)
    }
    override suspend fun connectThirdPartPayCenter(){
        // Starting at retry count 0 gives GoogleProductManagerImpl up to three connection attempts
        // before it throws PAY_CONNECT_THIRD_FAILED.
        productManager.connectWithRetry(0)
    }
    override fun queryThirdPartUnconsumedOrders(callback: Action2<IabCommonResult, Func1<PurchaseInfo, String>?>) {
        return google.queryInventory(true,QueryResultAdapter(callback))
    }

    suspend fun consumeOnMainThread(purchase: PurchaseInfo) {
        // The caller resumes with whatever data the consume callback passes. If consumePurchase
        // throws while being called, the caller resumes with null instead, so a consume failure
        // never reaches the caller as an exception.
        suspendCoroutine<Any?> { continuation ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    google.consumePurchase(purchase) { _, data ->
                        continuation.resume(data)
                    }
                } catch (ex: Throwable) {
                    continuation.resume(null)
                }
            }
        }
    }

    override fun convertPurchaseResult(purchase: PurchaseInfo): PurchaseResult {
        return this.toPurchaseResult(purchase)
    }

    /**
     * Copies the payload, SKU, original JSON and signature of the purchase into a new
     * PurchaseResult; no other fields are set.
     */
    protected  fun toPurchaseResult( purchase: PurchaseInfo):PurchaseResult{
        val r = PurchaseResult()
        r.developerPayload = purchase.developerPayload
        r.payId = purchase.sku
        r.receipt = purchase.originalJson
        r.signature = purchase.signature
        return r
    }

    override suspend fun payOrder(activity: Activity, payId: String, extra: String): PurchaseInfo {
        return suspendCoroutine{continuation ->
            try {
                // Any exception thrown while launching the flow resumes the caller with
                // PAY_PURCHASE_ERROR and code PLUGIN_PURCHASE_ERROR (932), not the billing response.
                google.purchase(activity, payId, 4114, PayCallback(continuation), extra)
            } catch (ex: Throwable) {
                continuation.resumeWithException(IPayService.PayExFactory.PAY_PURCHASE_ERROR.create(ex, GlobalDefined.code.PLUGIN_PURCHASE_ERROR, null))
            }
        }
    }

    private class PayCallback (val continuation: Continuation<PurchaseInfo>) :PurchaseFlowCallback {
        override fun onPurchaseFinished( result: BillingResult,purchase: PurchaseInfo?) {
                // The caller gets the purchase only when the billing result succeeded and the
                // purchase state is 0; every other outcome becomes an exception.
                if(result.isSuccess&&purchase!!.getPurchaseState()== 0){
                    continuation.resume(purchase)
                }else{
                    // -1005: the user cancelled the purchase
                    val e=if(result.response==-1005) IPayService.PayExFactory.PAY_PURCHASE_CANCELED else IPayService.PayExFactory.PAY_PURCHASE_ERROR
                    // The billing response and message become the exception's code and message,
                    // with no cause attached.
                    val r=e.create(null,result.response,result.message)
                    // The same response code is also stored in the exception's extra map under
                    // ERR_NOTICE_CODE.
                    r.extra["ERR_NOTICE_CODE"]=result.response
                    continuation.resumeWithException(r)
                }
        }

    }

    override fun getNoticeSender(): String {
        return "GOOGLE"
    }

    override fun getCheckOrderHttpPath(): String {
        return "sync/SyncGoogle"
    }

    override fun getCheckOrderPayFlag(): String {
        return "110"
    }

     private class QueryResultAdapter(val callback: Action2<IabCommonResult, Func1<PurchaseInfo, String>?>): Action2<BillingResult, Func1<PurchaseInfo, String>?> {
         /**
          * Builds an IabCommonResult from the billing response, message and success flag, then
          * calls the wrapped callback with it and with the unchanged purchase lookup.
          */
         override  fun call(result: BillingResult, purchaseLookup: Func1<PurchaseInfo, String>?) {
             return  this.toIabResult(result,purchaseLookup)
         }
         fun toIabResult(billing: BillingResult, purchaseLookup: Func1<PurchaseInfo, String>?) {
             val iabResult = IabCommonResult(billing.response, billing.message)
             iabResult.isSuccess = billing.isSuccess()
             callback.call(iabResult,purchaseLookup)
         }
     }
}
