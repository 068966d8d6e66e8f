/*
 * Sets out the payment contract: pay turns a ClientProduct, a Role and a payload into an
 * asynchronous String result, next to unconsumed-order checks, order consumption and localized
 * price lookup. The nested holder classes use public String fields that default to empty rather
 * than null. Failures are PayEx instances built only through PayExFactory, whose constants carry
 * fixed codes in the 107xxx range and take their message from their own name.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Pay service
 */
public interface IPayService {
    class NativeProductInfo {
        public String productId = ""; //商品ID
        public String productName = "";//商品名
        public String remoteAmount = "";//商品块数 用于上报给渠道
        public String remoteCurrency = "";//币种 用于上报给渠道
        public String remotePrice = "";//金额 实际传递给渠道的 * 100
        public String configPayId = "";//游戏商品ID
        public String configAmount = "";//游戏给的商品是多少额度的计费点，非游戏内给的金额直接传0。 *1000
        public String configCurrency = "";//币种，游戏给的币种，比如 JPY/HKD，非游戏内给的币种直接传"CNY"

        @Override
        public String toString() {
            // Serializes the public fields with fastjson, so toString gives a JSON object holding
            // all eight product fields.
            return JSON.toJSONString(this);
        }
    }

    class ProductLocalizePrice {
        public String productId = "";
        public String amount = "";//including symbol
        public String currency = "";
        public String price = "";//string
    }

    class ClientProduct {
        public String productId = ""; //商品ID
        public String productName = "";
    }

    class Role {
        public String roleName = "";
        public String serverId = "";
        public String serverName = "";
        public String roleId = "";
    }

    ITask<String> consumeOrder(String productId);

    ITask<Boolean> checkUnconsumedOrder(String productId);

    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    /**
     * Both handlers are named by class-name strings, so the compiler does not catch a renamed
     * handler class.
     */
    @Aops({
            @Aop(useString = "com.dc.angry.inner.aop.handler.SyncMethodHandler"),
            @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    })
    ITask<String> pay(ClientProduct product, Role role, String payload);


    enum PayExFactory implements IExFactory<PayEx> {
        /**
         * Codes run from 107001 to 107017 in declaration order, with PAY_UNKNOWN at 107999. They
         * come from the constructor argument, so reordering constants leaves the codes unchanged.
         */
        PAY_NOT_LOGIN(107001), //未登录
        PAY_PARAM_ERROR(107002), //参数错误
        PAY_CONNECT_THIRD_FAILED(107003),//连接三方失败

        PAY_QUERY_UNCONSUMED_ERROR(107004), //查询未完成订单失败
        PAY_UNCONSUMED_ITEM(107005), //有未完成的订单

        PAY_CREATE_PCENTER_ERROR(107006), //账户系统错误
        PAY_CREATE_GATEWAY_IP_BANNED(107007), //封禁,被防火墙拦截
        PAY_CREATE_GATEWAY_ERROR(107008), //充值系统错误
        PAY_CREATE_GATEWAY_DISCONNECT(107009), //充值系统断开连接
        PAY_CREATE_TOKEN_ERROR(107010),//生成token错误

        PAY_PURCHASE_ERROR(107011), //购买失败

        PAY_CHECK_PCENTER_ERROR(107012), //账户系统错误
        PAY_CHECK_GATEWAY_IP_BANNED(107013), //封禁,被防火墙拦截
        PAY_CHECK_GATEWAY_ERROR(107014), //充值系统错误
        PAY_CHECK_GATEWAY_DISCONNECT(107015), //充值系统断开连接
        PAY_CHECK_TOKEN_ERROR(107016), //新token错误

        PAY_PURCHASE_CANCELED(107017), //购买被取消

        PAY_UNKNOWN(107999), //未知错误
        ;
        private int code;

        PayExFactory(int code) {
            this.code = code;
        }

        @Override
        public PayEx create(Throwable cause, Integer subCode, String extra) {
            // name() is the message key, so a renamed constant looks up a different message.
            return new PayEx(ServiceFinderProxy.getMsgHelper().getMessage(name()),
                    code, cause, subCode, extra);
        }

        @Override
        public PayEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Shortcut for failures that carry only a sub-code. For example, PAY_UNKNOWN.create(42)
         * gives code 107999 with subCode 42 and no cause or extra.
         */
        public PayEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public PayEx create() {
            // The cast is needed because create(Integer) also accepts null; it sends the call to
            // create(Throwable).
            return create((Throwable) null);
        }

    }

    class PayEx extends DcEx {

        /**
         * The constructor is private, so only code inside IPayService can construct a PayEx.
         */
        private PayEx(String message, int code, Throwable cause, Integer subCode, String extra) {
            super(message, code, cause, subCode, extra);
        }
    }
}
