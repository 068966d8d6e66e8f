/*
 * Keeps the base class's payId-to-NativeProductInfo map and fills in remote price, currency and
 * title by querying the billing client in batches on a background coroutine. getNativeProductList
 * starts that refresh and immediately returns a snapshot, so early calls can return products
 * without remote data. The refresh is marked done only after every batch has answered and the
 * counts match. Otherwise the status stays unset and a later call launches it again.
 * connectWithRetry suspends on a ConnectWaiter until the client reports setup, retrying failed
 * connections.
 */
package com.dc.angry.google_pay

import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.abs.AbsProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.external.IPayService.NativeProductInfo
import com.dc.angry.google_pay.b.BillingResult
import com.dc.angry.google_pay.b.BillingEngine.BillingConnectListener
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.log.Agl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GoogleProductManagerImpl(
    val google: GoogleBillingClient
) : AbsProductManager(), GoogleProductManager {


    override fun getCurrentProvider(): String {
        return "google"
    }

    override  fun getNativeProductList():List<NativeProductInfo> {
        updateNativeProductFromRemote()
        // The copy is taken before the launched refresh finishes, so it may still lack remote
        // prices.
        return  ArrayList(payIdMapToNativeProduct.values)
    }

    override fun updateNativeProductFromRemote() {

        if(isProductUpdatedFromRemote()){
            return
        }

        val scope=CoroutineScope(Dispatchers.Default)

        scope.launch{
            try {

                // 初始化过程中可能会从远程服务器下载对应的商品名和商品价格信息
                this@GoogleProductManagerImpl.connectWithRetry(0)
                val payIds = ArrayList(payIdMapToNativeProduct.keys)
                val remoteProductData = ArrayList<String>()
                var start = 0
                // 每批最多查询20个商品
                val batchSize = 20
                // Ceiling division: 45 ids give 2 + 1 = 3 batches covering 0–20, 20–40 and 40–45;
                // 0 ids give no batches.
                val batchCount =
                    payIds.size / batchSize + (if (payIds.size % batchSize != 0) 1 else 0)
                for (i in 0 until batchCount) {
                    val end =( if (start + batchSize > payIds.size) payIds.size else start + batchSize)
                    val batchData = google.queryProductInfo(ArrayList(payIds.subList(start, end)))
                    // One null batch abandons the whole refresh without updating any product or
                    // the status.
                    if (batchData == null) {
                        return@launch
                    } else {
                        remoteProductData.addAll(batchData!!)
                        start = end
                    }
                }
                // Each payId must have a returned entry; a partial answer leaves every product
                // unchanged.
                if (remoteProductData.size != payIds.size) {
                    return@launch
                }
                for (productJson in remoteProductData) {
                    val obj = JSON.parseObject(productJson)
                    // Entries whose productId is not in the map are skipped.
                    val product : NativeProductInfo? = payIdMapToNativeProduct[obj!!.get("productId")]
                    if(product!=null){
                        val microAmount: String = obj.getString("price_amount_micros")
                        val priceValue: String?=microAmount2Amount(microAmount)
                        // Amount, currency and display price are written only when the micros
                        // value converts; the title is written either way.
                        if(priceValue!=null){
                            product.remoteAmount=priceValue

                            product.remoteCurrency=( obj.getString("price_currency_code"))

                            product.remotePrice=( (obj.getString("price")))

                        }

                        product.productName=( obj.getString("title"))

                    }
                }

                updateProductFromRemoteStatus(true);
            } catch (ex : Throwable) {
                Agl.logCode(ExHandleUtils.exMsg(ex))
            }
        }
    }

    override suspend fun connectWithRetry(retryCount: Int) {
        // If the client is already ready, BillingResult(0, "") is used and nothing waits;
        // otherwise the coroutine suspends until the listener delivers a result, which may be
        // null.
        val connectResult =if (!google.isReady()) suspendCoroutine<BillingResult?>{ continuation -> google.setUpdateListener(ConnectWaiter(continuation))} else BillingResult(0, "")


        if(!(connectResult!=null&&connectResult.isSuccess)){
            // With retryCount 0 and 1 a failure recurses; the third failure, at 2, throws with the
            // last result's response and message, or nulls if the listener gave null.
            if (retryCount>=2) {
                throw IPayService.PayExFactory.PAY_CONNECT_THIRD_FAILED.create(null,if(connectResult==null) null else connectResult.response,( if(connectResult==null) null else connectResult.message))
            }
            connectWithRetry(retryCount + 1)
        }
    }

    private class ConnectWaiter(val continuation: Continuation<BillingResult?>):BillingConnectListener {
        private  var resumed:Boolean=false


        override fun onConnectFinished(result:BillingResult?) {
             // A Continuation may be resumed only once, so only the first connect notification is
             // forwarded and later ones are ignored.
             if(resumed){
                return
            }
            continuation.resume(result)
            resumed = true
        }

    }
}
