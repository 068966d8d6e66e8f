/*
 * Declares payment helpers that return tasks. They check consumable and old-SDK orders, create
 * orders from a product, role, payload and extras, query orders by id, and report localized prices
 * per provider. Two mappers convert a Throwable from an order check or order creation. The nested
 * exception carries a code, a message exposed through getInfo, and optional extra text.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.interfaces.IProductManager;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

public interface IPayHelper {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant holding
     * the string "-1".
     */
    String unExistOrderId = "-1";

    ITask<String> checkConsumeTypeOrder(
            String orderId, String api, String api2, String opPurchase,
            String opCheck, String opQueryProduct, IProductManager productManager);

    ITask<String> checkOldSDKOrder(String orderId, String productId, String purchaseData);

    Throwable convertErrorForCheckOrder(Throwable it);

    Throwable convertErrorForCreateOrder(Throwable it);

    ITask<OrderIdWithExtra> createOrder(
            String provider, IPayService.NativeProductInfo productInfo, IPayService.Role role, String payload,
            String payId, JSONObject extra, IProductManager productManager);

    // 查询订单信息
    ITask<List<OrderInfo>> queryOrderInfoList(List<String> orderIds);

    void sendLocalizationPriceDirtyDatum(String provider, Map<String, IPayService.NativeProductInfo> productMap);

    class PayCenterException extends RuntimeException implements IBusinessException {

        private Integer code;
        private String msg;
        private String extra;

        /**
         * This constructor leaves extra null; use the three-argument form when getExtra must
         * return text.
         */
        public PayCenterException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public PayCenterException(Integer code, String msg, String extra) {
            this.code = code;
            this.msg = msg;
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        public Integer getCode() {
            return code;
        }

        @Override
        public String getInfo() {
            return msg;
        }

        /**
         * An inclusive range check on a raw code: 1000 and 1005 return true, while 999 and 1006
         * return false.
         */
        public static boolean isAntiAuthFailed(int code) {
            return code >= 1000 && code <= 1005;
        }

    }

}
