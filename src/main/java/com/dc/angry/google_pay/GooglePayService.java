/*
 * Offers Google Play billing as the "google" pay service. onServiceLoad must run before
 * onServiceStart, because it stores the public key and product map that start uses to initialise
 * the billing client and a product manager. Start then builds a pay task over both. The pay and
 * order calls check login and arguments first. They then convert the caller's product id into a
 * native product through the manager and hand it to the pay task. Activity results are forwarded
 * to the billing client while the hook is registered. On the first gateway connection, products
 * are refreshed remotely and pending orders are auto-consumed.
 */
package com.dc.angry.google_pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.aop.ano.MonitorField;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.IPayTask;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.google_pay.b.GooglePayEngineImpl;
import com.dc.angry.google_pay.b.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(value = IPayService.class, extra = "google")
class GooglePayService implements IServiceLifecycle<JSONObject>, IPayService, ISocialPayService {

    /**
     * Built with the service, but it is only usable after initialize in onServiceStart, since the
     * engine behind it does not exist before then.
     */
    GoogleBillingClient google = new GooglePayEngineImpl();
    /**
     * These three fields are filled by the generated provider's bind actions before start;
     * onServiceStart dereferences mAndroidService and mInternalNetEvent, and the pay and order
     * calls query mUserService.
     */
    IAndroidService mAndroidService;
    IGatewayInnerService mInternalNetEvent;
    IUserService mUserService;
    @MonitorField
    private JSONObject productMap;
    private GoogleProductManager productManager;
    private String pKey;
    private IPayTask<PurchaseInfo> payTask;

    @Override
    public void onServiceLoad(JSONObject config) {
        // The key and product map are only stored here; nothing uses them until onServiceStart.
        JSONObject googlePayConfig = config.getJSONObject("google_pay_config");
        pKey = googlePayConfig.getString("public_key");
        productMap = config.getJSONObject("product_map");
    }


    @Override
    public void onServiceStart() {
        // The client must be initialised before the product manager and pay task are created
        // around it on the next lines.
        google.initialize(mAndroidService.getApplication(), pKey);
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnActivityResult, onActivityResult);
        productManager = new GoogleProductManagerImpl(google);
        productManager.updateNativeProductFromConfig(productMap);
        this.payTask = new GooglePayTask(google, productManager);
        // The monitor unregisters itself inside its first onConnected, so the remote refresh and
        // auto-consume run once per start rather than on every reconnect.
        mInternalNetEvent.registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
            @Override
            public void onConnected() {
                productManager.updateNativeProductFromRemote();
                payTask.autoConsumeOrders();
                mInternalNetEvent.unregisterGatewayMonitor(this);
            }
        });

    }

    @Override
    public void onServiceUnload() {
        // Removes the same Action1 instance that onServiceStart registered, so the billing client
        // stops receiving activity results.
        mAndroidService.getLifeCycle().unregister(IAndroidLifeCycle.Type.OnActivityResult, onActivityResult);
    }

    @Override
    public ITask<String> pay(ClientProduct product, Role role, String extra) {
        // Failures return an error task at once, before any product conversion or billing call
        // happens.
        if (!mUserService.isUserLogin()) {
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create());
        }
        if (checkProductInvalid(product) || checkRoleInfoInvalid(role)) {
            return Tasker.error(PayExFactory.PAY_PARAM_ERROR.create());
        }
        // A null extra becomes an empty string, so doPay never receives null.
        final String finalExtra = extra == null ? "" : extra;
        // The product is converted when the task runs. The activity is whatever the Android
        // service reports as current at that moment.
        return Tasker.just(() -> productManager.convertAsNativeProduct(product))
                .taskMap(nativeProduct -> payTask.doPay(mAndroidService.getActivity(), nativeProduct, role, finalExtra))
                .toTask();
    }

    private boolean checkProductInvalid(ClientProduct product) {
        return product == null || TextUtils.isEmpty(product.productId);
    }

    private boolean checkRoleInfoInvalid(Role role) {
        return role == null
                || TextUtils.isEmpty(role.roleId)
                || TextUtils.isEmpty(role.roleName)
                || TextUtils.isEmpty(role.serverId);
    }

    @Override
    public ITask<Boolean> checkUnconsumedOrder(String productId) {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create());
        }
        if (TextUtils.isEmpty(productId)) {
            return Tasker.error(PayExFactory.PAY_PARAM_ERROR.create());
        }
        // Unlike pay, the id is mapped right away at call time. An unknown id maps to null and
        // fails the task with PAY_PARAM_ERROR carrying PLUGIN_PRODUCT_ID_NOT_FOUND.
        return Tasker.just(productManager.mapProductIdToPayId(productId))
                .map(pId -> {
                            if (pId == null) {
                                throw PayExFactory.PAY_PARAM_ERROR.create(GlobalDefined.code.PLUGIN_PRODUCT_ID_NOT_FOUND);
                            } else {
                                return pId;
                            }
                        }
                ).taskMap(payTask::checkUnconsumedOrder).toTask();
    }

    @Override
    public ITask<String> consumeOrder(final String pid) {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create());
        }
        if (TextUtils.isEmpty(pid)) {
            return Tasker.error(PayExFactory.PAY_PARAM_ERROR.create());
        }
        // A throwaway ClientProduct holding only the id lets consumption reuse the same conversion
        // that pay uses.
        return Tasker.just(() -> {
            ClientProduct product = new ClientProduct();
            product.productId = pid;
            return productManager.convertAsNativeProduct(product);
        }).taskMap(payTask::consumeOrder)
                .toTask();
    }

    /**
     * Same flow as the other pay, except the purchase runs on the caller's activity instead of the
     * Android service's current one.
     */
    @Override
    public ITask<String> pay(final Activity activity, ClientProduct product, Role role, String extra) {
        if (!mUserService.isUserLogin()) {
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create());
        }
        if (checkProductInvalid(product) || checkRoleInfoInvalid(role)) {
            return Tasker.error(PayExFactory.PAY_PARAM_ERROR.create());
        }
        final String finalExtra;
        if (extra == null) {
            finalExtra = "";
        } else {
            finalExtra = extra;
        }
        return Tasker.just(() -> productManager.convertAsNativeProduct(product)).taskMap(nativeProduct ->
                payTask.doPay(activity, nativeProduct,
                        role,
                        finalExtra)).toTask();
    }

    @Override
    public ITask<List<OrderInfo>> getUnconsumedOrdersInfo() {
        // No login check here; the query goes straight to the pay task.
        return payTask.queryOrderInfoList();
    }

    @Override
    public List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds) {
        // A null list yields an empty list without reaching the product manager.
        if (productIds == null) {
            return new ArrayList<>();
        }
        return productManager.getProductLocalizePrice(productIds);
    }

    /**
     * The lifecycle passes requestCode, resultCode and the Intent in that order inside an Object
     * array; the boolean the client returns is dropped.
     */
    private Action1<Object[]> onActivityResult = objects -> {
        google.onActivityResult((int) objects[0], (int) objects[1], (Intent) objects[2]);
    };

}
