/*
 * Sends payment-center requests through the inner gateway service: order creation, purchase
 * checks, legacy receipt checks and order lookups. Each public call is a task chain that builds a
 * request body, sends it with distributeWithConvert, then unwraps the typed response or throws
 * PayCenterException. For the price-sync providers, store-side price fields are added to requests.
 * When a purchase check has no remote price, the order is recorded in a per-provider map that is
 * saved to preferences. onServiceStart reloads that map, and sendLocalizationPriceDirtyDatum later
 * sends those prices. The two convertError methods turn these exceptions and gateway codes into
 * PayEx values for the caller.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.service.pay.CheckOldOrderData;
import com.dc.angry.api.bean.service.pay.CheckOrderData;
import com.dc.angry.api.bean.service.pay.CreateOrderData;
import com.dc.angry.api.bean.service.pay.QueryOrderListData;
import com.dc.angry.api.bean.service.pay.UpdateAmountData;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.interfaces.IProductManager;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.ConvertUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.common.TypeUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ServiceProvider(IPayHelper.class)
public class PayHelperImpl implements IServiceLifecycle<Object>, IPayHelper {

    /**
     * Every request in this class goes through this service. It is not assigned in the shown code,
     * so it must be set before any public method runs.
     */
    IGatewayInnerService gatewayInnerService;

    IUserService mUserService;

    IDeviceService mDeviceService;

    IAccountService accountService;

    IErrorMsgHelper mErrMsgHelper;

    // 价格脏数据
    private Map<String, Map<String, String>> priceDirtyData = new HashMap<>();

    /**
     * Replaces the field's initial empty map with whatever was saved under the "price_dirty_datum"
     * key. Entries recorded before a restart are only visible after this runs.
     */
    @Override
    public void onServiceStart() {
        // 加载价格脏数据
        String priceDirtyDatumJson = PreferManager.get("price_dirty_datum", "");
        // The empty-string default means nothing was ever saved, so a fresh map is used instead of
        // parsing.
        if (!TextUtils.isEmpty(priceDirtyDatumJson)) {
            // Builds the inner Map<String,String> type first, then nests it as the value type, so
            // fastjson yields typed inner maps keyed by order id.
            Type type = TypeUtil.createPType(Map.class, String.class, String.class);
            priceDirtyData = JSON.parseObject(priceDirtyDatumJson, TypeUtil.createPType(Map.class, String.class, type));
        } else {
            priceDirtyData = new HashMap<>();
        }
    }

    // 保存价格脏数据
    private void save() {
        // The whole provider-to-orders map is rewritten on every save, not just the changed entry.
        if (priceDirtyData != null) {
            PreferManager.set("price_dirty_datum", JSON.toJSONString(priceDirtyData));
        }
    }

    // 插入价格脏数据
    private void putDirtyDatum(String provider, String orderId, String payId) {
        // Gets or creates the provider's order map. A repeated orderId simply overwrites its
        // payId, so each order is kept at most once per provider.
        Map<String, String> datum = priceDirtyData.get(provider);
        if (null == datum) {
            datum = new HashMap<>();
        }
        datum.put(orderId, payId);

        // Needed when the inner map was just created, since otherwise it would not be attached to
        // priceDirtyData. The map is saved right after each insert.
        priceDirtyData.put(provider, datum);
        save();
    }

    @Override
    public void sendLocalizationPriceDirtyDatum(final String localeKey, final Map<String, IPayService.NativeProductInfo> productMap) {
        // Runs off the caller's thread on a cached pool. localeKey is used as the provider key, so
        // it must match the providerName passed when the entry was recorded.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                // 根据渠道获取脏数据
                final Map<String, String> datumSet = priceDirtyData.get(localeKey);
                if (null != datumSet && datumSet.size() > 0) {
                    // Iterates a snapshot of the order ids because the success callback removes
                    // entries from datumSet.
                    Set<String> orderIds = new HashSet<>(datumSet.keySet());
                    for (final String orderId : orderIds) {
                        final String payId = datumSet.get(orderId);
                        // productMap is keyed by payId. Orders whose product has no price yet are
                        // skipped and stay stored for a later call.
                        IPayService.NativeProductInfo nativeProductInfo = productMap.get(payId);
                        if (null != nativeProductInfo) {

                            IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
                            requestInfo.servicePath = "thirdpartcenter";
                            requestInfo.httpPath = "sync/UpdateSp";

                            JSONObject json = new JSONObject();
                            json.put("order_id", orderId);
                            // Sends the same sp_amount/sp_currency or sp_currency_amount fields
                            // that a check request would have carried, keyed by the stored order
                            // id.
                            putPriceFields(json, nativeProductInfo.remoteAmount, nativeProductInfo.remoteCurrency, nativeProductInfo.remotePrice);
                            requestInfo.setBody(json.toJSONString());

                            gatewayInnerService.distributeWithConvert(requestInfo, UpdateAmountData.class)
                                    .await(new Tasker.StubAwait<UpdateAmountData>() {
                                        @Override
                                        public void onSuccess(UpdateAmountData updateAmountData) {
                                            handleUpdateResult(updateAmountData);
                                        }

                                        public void handleUpdateResult(UpdateAmountData updateAmountData) {
                                            // Runs on the await callback, so the entry is dropped
                                            // only after the server reports success; failed orders
                                            // stay stored and are retried on the next call. The
                                            // loop walks a copy of the key set, so a callback that
                                            // lands while it is still walking does not stop it.
                                            datumSet.remove(orderId);
                                            priceDirtyData.put(localeKey, datumSet);
                                            save();
                                        }
                                    });

                            try {
                                // Spaces the sync requests about 100 ms apart. An interrupt only
                                // prints the trace, and the loop carries on with the next order.
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    // 创建订单
    @Override
    public ITask<OrderIdWithExtra> createOrder(final String providerName, final IPayService.NativeProductInfo productInfo, final IPayService.Role role,
            final String deliverInfo, final String payId, final JSONObject extraInfo, final IProductManager productManager) {
        // The request is built inside the task, so a failure while reading user, device or product
        // data surfaces through the task rather than at this call.
        return Tasker.just(() -> buildCreateOrderRequest(role, productInfo, payId, deliverInfo, extraInfo, providerName, productManager))
                .taskMap(info -> sendCreateOrder(info))
                .map(data -> unwrapCreateOrder(data))
                .toTask();
    }

    /**
     * The body carries the configured price (amount/currency). The store price is only added below
     * for sync providers, and a null deliverInfo is sent as an empty payload.
     */
    private IGatewayService.GatewayRequestInfo buildCreateOrderRequest(final IPayService.Role role, final IPayService.NativeProductInfo nativeProductInfo, final String payId, final String deliverInfo, final JSONObject extra, final String providerName, final IProductManager productManager) {
        JSONObject json = new JSONObject();
        json.put("user_id", mUserService.getUserId());
        json.put("role_id", role.roleId);
        json.put("server_id", role.serverId);
        json.put("product_id", nativeProductInfo.productId);
        json.put("pay_id", payId);
        json.put("amount", nativeProductInfo.configAmount);
        json.put("currency", nativeProductInfo.configCurrency);
        json.put("device_id", mDeviceService.getDcDeviceId());
        json.put("payload", deliverInfo == null ? "" : deliverInfo);

        // Without extra info, channel is a small JSON string holding only goods_name. Otherwise
        // the caller's extra object is sent as a string.
        if (extra == null) {
            JSONObject child = new JSONObject();
            child.put("goods_name", nativeProductInfo.productName);
            json.put("channel", child.toJSONString());  // 放商品名称.
        } else {
            json.put("channel", extra.toJSONString());
        }


        // reserve 字段: 设备信息与远端价格
        String reserve;
        JSONObject reserveParam = DeviceUtil.packetDeviceInfo();
        // Joins remote amount and currency with no separator, for example "19.99" and "USD" give
        // "19.99USD". The key name is used exactly as the server receives it.
        reserveParam.put("remote_amount_crrency", nativeProductInfo.remoteAmount + nativeProductInfo.remoteCurrency);
        reserve = reserveParam.toString();
        json.put("reserve", reserve);

        // Price fields go out only when both hold: the provider is one of the sync providers, and
        // the product manager reports its products were refreshed from remote.
        if (isPriceSyncProvider(providerName) && productManager.isProductUpdatedFromRemote()) {
            putPriceFields(json, nativeProductInfo.remoteAmount, nativeProductInfo.remoteCurrency, nativeProductInfo.remotePrice);
        }

        IGatewayService.GatewayRequestInfo info = new IGatewayService.GatewayRequestInfo();
        info.servicePath = "thirdpartcenter";
        info.httpPath = "order/CreateOrder";
        info.setBody(json.toJSONString());
        return info;
    }

    private ITask<CreateOrderData> sendCreateOrder(IGatewayService.GatewayRequestInfo info) {
        return gatewayInnerService.distributeWithConvert(info, CreateOrderData.class);
    }

    /**
     * On success the order id and extra come back as-is. For an anti-auth failure code the
     * response data's extra string is kept in the exception, so convertErrorForCreateOrder can
     * pass it on as pluginPayload.
     */
    private static OrderIdWithExtra unwrapCreateOrder(CreateOrderData data) {
        if (data.isSuccess()) {
            return data.getData();
        } else {
            if (IPayHelper.PayCenterException.isAntiAuthFailed(data.getCode())) {
                String extra = data.getData().getExtra();
                throw new IPayHelper.PayCenterException(data.getCode(), data.getInfo(), extra);
            } else {
                throw new IPayHelper.PayCenterException(data.getCode(), data.getInfo());
            }
        }
    }

    /**
     * Exact, case-sensitive match on three provider names. Any other name gets no price fields and
     * no dirty-data tracking.
     */
    private boolean isPriceSyncProvider(String providerName) {
        return "flexion".equals(providerName)
                || "bazaar".equals(providerName)
                || "google".equals(providerName);
    }

    /**
     * With spAmount "19.99" the body gets sp_amount "19.99", sp_currency and reliable_price "1".
     * With "tl19.99" parsing fails, so the two sp fields are removed and sp_currency_amount takes
     * reliablePrice, while reliable_price stays "1".
     */
    private void putPriceFields(JSONObject json, String spAmount, String spCurrency, String reliablePrice) {
        json.put("sp_amount", spAmount);
        json.put("sp_currency", spCurrency);
        json.put("reliable_price", "1");
        try {
            Float.parseFloat(spAmount);
        } catch (NumberFormatException e) {
            // 价格为类似 tl19.99的格式
            json.remove("sp_amount");
            json.remove("sp_currency");
            json.put("sp_currency_amount", reliablePrice);
        }
    }

    @Override
    public ITask<String> checkConsumeTypeOrder(final String providerName, final String orderId, final String payId, final String sign, final String purchaseData, final String httpPath, final IProductManager productManager) {
        // Same build, send, unwrap shape as createOrder. The server path comes from the caller's
        // httpPath, not a fixed constant.
        return Tasker.just(() -> buildCheckConsumeRequest(sign, purchaseData, productManager, payId, providerName, orderId, httpPath))
                .taskMap(info -> sendCheckOrder(info))
                .map(data -> extractCheckOrderId(data))
                .toTask();
    }

    private IGatewayService.GatewayRequestInfo buildCheckConsumeRequest(final String sign, final String purchaseData, final IProductManager productManager,
            final String payId, final String providerName, final String orderId, final String httpPath) {
        JSONObject json = new JSONObject();
        json.put("sign", sign);
        json.put("receipt", purchaseData);
        // 优先从用户使用的productinfo 里面获取价格
        IPayService.NativeProductInfo productInfo = productManager.getProductInfoByPayId(payId);

        // For sync providers the request gets the price fields, or, if no remote price is
        // available, the order is recorded for sendLocalizationPriceDirtyDatum. The record is
        // written while the request is built, before the server answers.
        if (isPriceSyncProvider(providerName)) {
            if (productManager.isProductUpdatedFromRemote() && productInfo != null) {
                putPriceFields(json, productInfo.remoteAmount, productInfo.remoteCurrency, productInfo.remotePrice);
            } else {
                // 没有可用的远端价格, 记录为脏数据
                putDirtyDatum(providerName, orderId, payId);
                Agl.d("gcc:  insert dirty order data {provider:" + providerName + ", orderId:" + orderId + ", payId:" + payId + "}");
            }
        }

        IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
        requestInfo.servicePath = "thirdpartcenter";
        requestInfo.httpPath = httpPath;
        requestInfo.setBody(json.toJSONString());

        return requestInfo;
    }

    private ITask<CheckOrderData> sendCheckOrder(IGatewayService.GatewayRequestInfo info) {
        return gatewayInnerService.distributeWithConvert(info, CheckOrderData.class);
    }

    /**
     * Returns the server's order id. Any unsuccessful response becomes a PayCenterException
     * carrying its code and info.
     */
    private static String extractCheckOrderId(CheckOrderData data) {
        if (data.isSuccess()) {
            return ConvertUtils.notNull(data.getData().getOrder_id());
        } else {
            throw new PayCenterException(data.getCode(), data.getInfo());
        }
    }

    @Override
    public ITask<String> checkOldSDKOrder(String sign, String receipt, String source) {
        return Tasker.just(() -> buildCheckOldOrderRequest(receipt, sign))
                .taskMap(info -> sendCheckOldOrder(info))
                .map(data -> extractCheckOldOrderId(data))
                .toTask();
    }

    /**
     * Builds a form-style body for the legacy endpoint. Only sign is URL-encoded, and receipt is
     * inserted exactly as given.
     */
    private static IGatewayService.GatewayRequestInfo buildCheckOldOrderRequest(String receipt, String sign) {
        String body = "receipt=" + receipt + "&sign=" + URLEncoder.encode(sign);

        IGatewayService.GatewayRequestInfo info = new IGatewayService.GatewayRequestInfo();
        info.servicePath = "transcenter";
        info.httpPath = "sync";
        info.setBody(body);
        return info;
    }

    private ITask<CheckOldOrderData> sendCheckOldOrder(IGatewayService.GatewayRequestInfo info) {
        return gatewayInnerService.distributeWithConvert(info, CheckOldOrderData.class);
    }

    /**
     * The legacy response uses its own error fields (errCode/msg), which are mapped into the same
     * PayCenterException type.
     */
    private static String extractCheckOldOrderId(CheckOldOrderData data) {
        if (data.isSuccess()) {
            return ConvertUtils.notNull(data.getOrderId());
        } else {
            throw new PayCenterException(data.getErrCode(), data.getMsg());
        }
    }

    // 获取订单信息
    @Override
    public ITask<List<OrderInfo>> queryOrderInfoList(final List<String> orderIdsList) {
        return Tasker.just(() -> buildQueryOrderRequest(orderIdsList))
                .taskMap(info -> sendQueryOrder(info))
                .map(data -> extractOrderInfoList(data))
                .toTask();
    }

    /**
     * Joins ids with commas and strips the trailing one, for example ["a","b","c"] gives "a,b,c".
     * An empty list sends an empty order_ids string.
     */
    private static IGatewayService.GatewayRequestInfo buildQueryOrderRequest(List orderIdsList) {
        // 把丁单id 拼接后,根据，分割
        StringBuilder ids = new StringBuilder();
        for (String orderId : (List<String>) orderIdsList) {
            ids.append(orderId);
            ids.append(",");
        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }

        IGatewayService.GatewayRequestInfo info = new IGatewayService.GatewayRequestInfo();
        info.servicePath = "thirdpartcenter";
        info.httpPath = "/order/QueryOrder";

        JSONObject json = new JSONObject();
        json.put("order_ids", ids.toString());
        info.setBody(json.toJSONString());
        return info;
    }

    private ITask<QueryOrderListData> sendQueryOrder(IGatewayService.GatewayRequestInfo info) {
        return gatewayInnerService.distributeWithConvert(info, QueryOrderListData.class);
    }

    /**
     * A successful response with no data or no order_info list is treated as a failure and throws
     * with the response's code and info.
     */
    private static List<OrderInfo> extractOrderInfoList(QueryOrderListData data) {
        if (data.isSuccess() && data.getData() != null && data.getData().getOrder_info() != null) {
            return data.getData().getOrder_info();
        } else {
            throw new PayCenterException(data.getCode(), data.getInfo());
        }
    }

    /**
     * PayCenterException becomes a create-side PayEx with its code and info. For an anti-auth code
     * the saved extra is added as pluginPayload. Gateway errors map by code: 204001, 204102 and
     * 204104 have dedicated factories, and the rest fall to the generic one. Any other throwable
     * is returned unchanged.
     */
    @Override
    public Throwable convertErrorForCreateOrder(Throwable e) {
        if (e instanceof PayCenterException) {
            PayCenterException ex = (PayCenterException) e;
            IPayService.PayEx payEx = IPayService.PayExFactory.PAY_CREATE_PCENTER_ERROR.create(e, ex.getCode(), ex.getInfo());
            // The anti-auth test reads the plugin code from the built PayEx, not the exception's
            // own code.
            if (PayCenterException.isAntiAuthFailed(payEx.getPluginCode())) {
                payEx.getExtra().put("pluginPayload", ex.getExtra());
            }
            return payEx;
        } else if (e instanceof IGatewayService.GatewayEx) {
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) e;
            switch (gatewayEx.getCode()) {
                case 204001:
                    e = IPayService.PayExFactory.PAY_CREATE_GATEWAY_DISCONNECT.create(e);
                    break;
                case 204102:
                    e = IPayService.PayExFactory.PAY_CREATE_GATEWAY_IP_BANNED.create(e);
                    break;
                case 204104:
                    e = IPayService.PayExFactory.PAY_CREATE_TOKEN_ERROR.create(e);
                    break;
                default:
                    e = IPayService.PayExFactory.PAY_CREATE_GATEWAY_ERROR.create(e);
            }
        }
        return e;
    }

    /**
     * Same mapping as convertErrorForCreateOrder but with check-side factories, and no payload is
     * attached for anti-auth codes.
     */
    @Override
    public Throwable convertErrorForCheckOrder(Throwable e) {
        if (e instanceof PayCenterException) {
            PayCenterException ex = (PayCenterException) e;
            e = IPayService.PayExFactory.PAY_CHECK_PCENTER_ERROR.create(e, ex.getCode(), ex.getInfo());
        } else if (e instanceof IGatewayService.GatewayEx) {
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) e;
            switch (gatewayEx.getCode()) {
                case 204001:
                    e = IPayService.PayExFactory.PAY_CHECK_GATEWAY_DISCONNECT.create(e);
                    break;
                case 204102:
                    e = IPayService.PayExFactory.PAY_CHECK_GATEWAY_IP_BANNED.create(e);
                    break;
                case 204104:
                    e = IPayService.PayExFactory.PAY_CHECK_TOKEN_ERROR.create(e);
                    break;
                default:
                    e = IPayService.PayExFactory.PAY_CHECK_GATEWAY_ERROR.create(e);
            }
        }
        return e;
    }

    /**
     * Nothing to do here. Saved state is loaded in onServiceStart, and each dirty-data change is
     * saved immediately, so unload has nothing to write out.
     */
    @Override
    public void onServiceLoad(Object param) {

    }

    @Override
    public void onServiceUnload() {

    }
}
