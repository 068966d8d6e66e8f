/*
 * Sends payment-center requests for creating orders, verifying purchases and syncing localized
 * store prices, each as a JSON body through the gateway service under a fixed service path.
 * createOrder and checkConsumeTypeOrder build their bodies inside Tasker chains, send them, and
 * turn non-success replies into PayCenterException, which the convertError methods map to PayEx
 * kinds. When a purchase from one of the listed providers is verified before remote product data
 * is ready, its order and pay ids are kept in locationPriceDirtyDatum and persisted to
 * preferences. A later sendLocalizationPriceDirtyDatum call with fresh product info replays those
 * orders to the price sync endpoint and drops each one once the gateway reports success.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IProductManager;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IPayHelper;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@ServiceProvider(IPayHelper.class)
public class PayHelper implements IPayHelper, IServiceLifecycle<Object> {

    /**
     * Pending price syncs keyed by provider, then by order id, with the pay id as value; it
     * mirrors the "price_dirty_datum" preference as JSON so entries survive restarts.
     */
    private Map<String, /*provider*/Map<String, /*orderId*/String /*payId*/>> locationPriceDirtyDatum = new HashMap<>();

    /**
     * These services are not assigned in this class; mUserService, mDeviceService and
     * mGatewayService must be set before any order, check or sync method runs.
     */
    IAccountService mAccountService;
    IUserService mUserService;
    IGatewayService mGatewayService;
    IDeviceService mDeviceService;
    IErrorMsgHelper mErrMsgHelper;

    /**
     * Restores the pending-sync map from preferences, and an empty stored value starts a fresh
     * map, so entries from an earlier run are only visible after this has run.
     */
    @Override
    public void onServiceStart() {
        // init local price sync datum
        String str = PreferManager.get("price_dirty_datum", "");
        if(!TextUtils.isEmpty(str)){
            locationPriceDirtyDatum = JSON.parseObject(str, TypeUtil.createPType(Map.class, String.class, TypeUtil.createPType(Map.class, String.class, String.class)));
        } else {
            locationPriceDirtyDatum = new HashMap<>();
        }
    }

    @Override
    public void onServiceLoad(Object o) {

    }

    @Override
    public void onServiceUnload() {

    }

    /**
     * Rewrites the whole map as one JSON string on every change; a null map is not saved.
     */
    private void save(){
        if(locationPriceDirtyDatum != null){
            PreferManager.set("price_dirty_datum", JSON.toJSONString(locationPriceDirtyDatum));
        }
    }

    /**
     * Adds or replaces one pending entry and saves at once; a repeated orderId for the same
     * provider overwrites its earlier payId.
     */
    private void insert(String provider, String orderId, String payId){
        Map<String, String> datums = locationPriceDirtyDatum.get(provider);
        if(datums == null){
            datums = new HashMap<>();
        }
        datums.put(orderId, payId);
        locationPriceDirtyDatum.put(provider, datums);
        save();
    }

    /**
     * Returns at once and does the work on a cached background thread. Each pending order's pay id
     * picks product info from productInfoMap, and orders with no match stay pending for a later
     * call. Each match is posted to sync/UpdateSp with its order id and localized price.
     */
    @Override
    public void sendLocalizationPriceDirtyDatum(String provider, Map<String, IPayService.NativeProductInfo> productInfoMap) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                Map<String, String> dirtyDatums = locationPriceDirtyDatum.get(provider);
                if(dirtyDatums == null || dirtyDatums.size() <= 0)
                    return;

                // Iterates a copy of the key set, as success callbacks may remove from the map.
                Iterator<String> it = new HashSet<>(dirtyDatums.keySet()).iterator();
                while (it.hasNext()){
                    String orderId = it.next();
                    String payId = dirtyDatums.get(orderId);

                    IPayService.NativeProductInfo productInfo = productInfoMap.get(payId);
                    if(productInfo == null)
                        continue;


                    IGatewayService.GatewayRequestInfo gatewayRequest = new IGatewayService.GatewayRequestInfo();
                    gatewayRequest.servicePath = "thirdpartcenter";
                    gatewayRequest.httpPath = "sync/UpdateSp";
                    JSONObject body = new JSONObject();

                    body.put("order_id", orderId);
                    fillLocalizationCurrency(body, productInfo.remoteAmount, productInfo.remoteCurrency, productInfo.remotePrice);

                    gatewayRequest.setBody(body.toJSONString());

                    // Only onSuccess is handled, so a failed request leaves its entry queued for
                    // the next sync.
                    mGatewayService.distribute(gatewayRequest).await(new Tasker.StubAwait<IGatewayService.GatewayRespondInfo>(){
                        @Override
                        public void onSuccess(IGatewayService.GatewayRespondInfo respond) {
                            // remove unused datum
                            dirtyDatums.remove(orderId);
                            locationPriceDirtyDatum.put(provider, dirtyDatums);
                            // save
                            save();
                        }
                    });
                    // Spaces the requests 100 ms apart; an interrupt only prints the stack trace
                    // and the loop goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds the CreateOrder body from the user, role, product config amount and currency, device
     * id and payload (null becomes empty), and yields the response data on success.
     */
    @Override
    public ITask<JSONObject> createOrder(String provider, IPayService.NativeProductInfo productInfo, IPayService.Role role,
                                         String payload, String payId, JSONObject channelInfo, IProductManager manager) {
        return Tasker.just(() -> {
                    JSONObject body = new JSONObject();
                    body.put("user_id", mUserService.getUserId());
                    body.put("role_id", role.roleId);
                    body.put("server_id", role.serverId);
                    body.put("product_id", productInfo.productId);
                    body.put("pay_id", payId);
                    body.put("amount", productInfo.configAmount);
                    body.put("currency", productInfo.configCurrency);
                    body.put("device_id", mDeviceService.getDcDeviceId());
                    body.put("payload", (payload == null ? "" : payload));

                    // Without channel info the channel field still holds a JSON string with the
                    // product name as goods_name.
                    if (channelInfo == null) {
                        JSONObject goodsInfo = new JSONObject();
                        goodsInfo.put("goods_name", productInfo.productName);
                        body.put("channel", goodsInfo.toJSONString());
                    } else {
                        body.put("channel", channelInfo.toJSONString());
                    }

                    // Remote amount and currency are joined with no separator, e.g. "4.99" and
                    // "USD" give "4.99USD".
                    JSONObject deviceInfo = DeviceUtil.packetDeviceInfo();
                    deviceInfo.put("remote_amount_crrency", productInfo.remoteAmount + productInfo.remoteCurrency);
                    body.put("reserve", deviceInfo.toString());

                    // Localized price fields are added only for the listed providers and only once
                    // products have been refreshed from the remote store.
                    if(isNeedSendLocalePrice(provider) && manager.isProductUpdatedFromRemote()){
                        fillLocalizationCurrency(body, productInfo.remoteAmount, productInfo.remoteCurrency, productInfo.remotePrice);
                    }

                    IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
                    request.servicePath = "thirdpartcenter";
                    request.httpPath = "order/CreateOrder";
                    request.setBody(body.toJSONString());

                    return request;
                }).taskMap(mGatewayService::distribute)
                .map(respond -> {
                    if (respond.isSuccess()) {
                        return respond.getData();
                    } else {
                        // For anti-auth failures the exception also carries the data's "extra"
                        // string, which convertErrorForCreateOrder copies into the PayEx extras as
                        // pluginPayload.
                        if(PayCenterException.isAntiAuthFailed(respond.getCode())){
                            String extra = respond.getData().getString("extra");
                            throw new PayCenterException(respond.getCode(), respond.getInfo(), extra);
                        } else {
                            throw new PayCenterException(respond.getCode(), respond.getInfo());
                        }
                    }
                }).toTask();
    }

    /**
     * Providers whose purchases report the store's localized price; any other provider, null
     * included, gets false.
     */
    private boolean isNeedSendLocalePrice(String provider){
        return "flexion".equals(provider)
                || "bazaar".equals(provider)
                || "google".equals(provider);
    }

    /**
     * Puts the remote amount, its currency and a reliable_price flag of "1". If the amount does
     * not parse as a float, the amount and currency are replaced by sp_currency_amount holding the
     * remote price text; e.g. "4,99" throws NumberFormatException, so only reliable_price and
     * sp_currency_amount are left from these fields.
     */
    private void fillLocalizationCurrency(JSONObject body, String remoteAmount, String remoteCurrency, String remotePrice){
        body.put("sp_amount", remoteAmount);
        body.put("sp_currency", remoteCurrency);
        body.put("reliable_price", "1");
        try {
            Float.parseFloat(remoteAmount);
        } catch (NumberFormatException e) {
            body.remove("sp_amount");
            body.remove("sp_currency");
            body.put("sp_currency_amount", remotePrice);
        }
    }

    /**
     * Posts sign and receipt to the caller's httpPath and yields the response's order_id. For the
     * listed providers it attaches localized prices when remote info for payId is ready; otherwise
     * it records the order so sendLocalizationPriceDirtyDatum can sync it later.
     */
    @Override
    public ITask<String> checkConsumeTypeOrder(String provider, String orderId, String payId, String sign,
                                               String receipt, String httpPath, IProductManager manager) {
        return Tasker.just(() -> {
                    JSONObject body = new JSONObject();
                    body.put("sign", sign);
                    body.put("receipt", receipt);

                    IPayService.NativeProductInfo productInfoByPayId = manager.getProductInfoByPayId(payId);
                    if(isNeedSendLocalePrice(provider)){
                        if(manager.isProductUpdatedFromRemote() && productInfoByPayId != null){
                            fillLocalizationCurrency(body, productInfoByPayId.remoteAmount, productInfoByPayId.remoteCurrency, productInfoByPayId.remotePrice);
                        } else {
                            insert(provider, orderId, payId);

                            Agl.d("gcc:  insert dirty order data {provider:" + provider + ", orderId:"+ orderId +", payId:" + payId + "}");
                        }
                    }

                    IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
                    request.servicePath = "thirdpartcenter";
                    request.httpPath = httpPath;
                    request.setBody(body.toJSONString());
                    return request;
                }).taskMap(mGatewayService::distribute)
                .map(respond -> {
                    String orderIdRaw = ConvertUtils.notNull(respond.getData().getString("order_id"));
                    if(!respond.isSuccess()){
                        throw new PayCenterException(respond.getCode(), respond.getInfo());
                    }
                    return orderIdRaw;
                }).toTask();
    }

    /**
     * Verifies against the older trans-center sync endpoint with a form-style body in which only
     * the sign is URL-encoded.
     */
    @Override
    public ITask<String> checkOldSDKOrder(String sign, String receipt, String payId) {
        return Tasker.just(() -> {
                    String body = "receipt=" + receipt + "&sign=" + URLEncoder.encode(sign);
                    IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
                    request.servicePath = "transcenter";
                    request.httpPath = "sync";
                    request.setBody(body);
                    return request;
                }).taskMap(mGatewayService::distribute)
                .map(respond -> {
                    // Success is judged by errCode in the raw body being exactly "0"; any other
                    // value is parsed as an int and becomes the exception code.
                    String errCode = respond.getBodyAsObject().getString("errCode");
                    if (!"0".equals(errCode)) {
                        throw new PayCenterException(Integer.parseInt(errCode), respond.getInfo());
                    }
                    String orderId = respond.getData().getString("order_id");
                    return ConvertUtils.notNull(orderId);
                }).toTask();
    }

    /**
     * Pay-center errors become PAY_CREATE_PCENTER_ERROR with their code and info, and gateway
     * errors get a PayEx kind chosen by gateway code; any other throwable is returned unchanged.
     */
    @Override
    public Throwable convertErrorForCreateOrder(Throwable e) {
        if (e instanceof PayCenterException) {
            PayCenterException payCenterEx = (PayCenterException) e;
            IPayService.PayEx payEx = IPayService.PayExFactory.PAY_CREATE_PCENTER_ERROR.create(e, payCenterEx.getCode(), payCenterEx.getInfo());
            if(PayCenterException.isAntiAuthFailed(payEx.getPluginCode())){
                payEx.getExtra().put("pluginPayload", payCenterEx.getExtra());
            }
            return payEx;
        } else if (e instanceof IGatewayService.GatewayEx) {
            int code = ((IGatewayService.GatewayEx) e).getCode();
            // Three listed gateway codes get their own kinds; every other code falls to the
            // generic gateway error.
            switch (code) {
                case 204102:
                    return IPayService.PayExFactory.PAY_CREATE_GATEWAY_IP_BANNED.create(e);
                case 204001:
                    return IPayService.PayExFactory.PAY_CREATE_GATEWAY_DISCONNECT.create(e);
                case 204104:
                    return IPayService.PayExFactory.PAY_CREATE_TOKEN_ERROR.create(e);
                default:
                    return IPayService.PayExFactory.PAY_CREATE_GATEWAY_ERROR.create(e);
            }
        }
        return e;
    }

    /**
     * Same mapping as convertErrorForCreateOrder, but with the check-order kinds and no extra
     * payload.
     */
    @Override
    public Throwable convertErrorForCheckOrder(Throwable e) {
        if (e instanceof PayCenterException) {
            PayCenterException payCenterEx = (PayCenterException) e;
            return IPayService.PayExFactory.PAY_CHECK_PCENTER_ERROR.create(e, payCenterEx.getCode(), payCenterEx.getInfo());
        } else if (e instanceof IGatewayService.GatewayEx) {
            int code = ((IGatewayService.GatewayEx) e).getCode();
            switch (code) {
                case 204102:
                    return IPayService.PayExFactory.PAY_CHECK_GATEWAY_IP_BANNED.create(e);
                case 204001:
                    return IPayService.PayExFactory.PAY_CHECK_GATEWAY_DISCONNECT.create(e);
                case 204104:
                    return IPayService.PayExFactory.PAY_CHECK_TOKEN_ERROR.create(e);
                default:
                    return IPayService.PayExFactory.PAY_CHECK_GATEWAY_ERROR.create(e);
            }
        }
        return e;
    }
}
