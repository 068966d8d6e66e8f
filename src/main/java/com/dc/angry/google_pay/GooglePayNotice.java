/*
 * Tracks how far a Google payment has progressed and sends named payment events to the notify
 * service, each tagged "GOOGLE". Callers move the stage forward with the stage methods and record
 * the order id and role id before the notices go out. Most notices carry the shared orderInfo
 * object. errorHandle picks which failure event to send from the current stage. The notify service
 * is looked up on first use and then cached.
 */
package com.dc.angry.google_pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.google_pay.b.PurchaseInfo;
import com.dc.angry.utils.common.StringUtils;

public class GooglePayNotice {
    private static final int STAGE_ORIGIN = 0;//初始阶段
    private static final int STAGE_CREATE_ORDER = 1;//新建订单
    private static final int STAGE_PAY_ORDER = 2;//支付订单
    private static final int STAGE_CHECK_ORDER = 3;//核单
    private static final int STAGE_CONSUME_ORDER = 4;//消耗订单
    /**
     * Stays null until the first notice, so always reach it through getNotifyService.
     */
    private INotifyService notifyService;
    //当前阶段
    private int stage = STAGE_ORIGIN;
    //记录信息
    private JSONObject orderInfo = new JSONObject();

    //阶段切换
    public void createOrderStage() {
        stage = STAGE_CREATE_ORDER;
    }

    public void payOrderStage() {
        stage = STAGE_PAY_ORDER;
    }

    public void checkOrderStage() {
        stage = STAGE_CHECK_ORDER;
    }

    public void consumeOrderStage() {
        stage = STAGE_CONSUME_ORDER;
    }

    //存入订单号
    public void updateOrderId(String orderId) {
        orderInfo.put("orderId", orderId);
    }

    //存入角色id
    public void setupRoleId(String roleId) {
        orderInfo.put("roleId", roleId);
    }

    public void noticeStartPay() {
        getNotifyService().notify("pay_purchase_start", "GOOGLE", orderInfo);
    }

    //未消耗订单通知
    public void noticeOrderUnconsumed(PurchaseInfo purchase) {
        updateOrderId(purchase);
        getNotifyService().notify("pay_order_unconsumeorder", "GOOGLE", orderInfo);
    }

    //创建订单失败
    public void noticeCreateFailed() {
        // Sends a null payload rather than orderInfo.
        getNotifyService().notify("pay_createorder_failed", "GOOGLE", null);
    }

    //购买成功
    public void noticePurchaseSuccess() {
        getNotifyService().notify("pay_purchase_success", "GOOGLE", orderInfo);
    }

    //取消支付
    public void noticePurchaseCancel() {
        getNotifyService().notify("pay_purchase_cancel", "GOOGLE", orderInfo);
    }

    //支付失败
    public void noticePurchaseFailed() {
        getNotifyService().notify("pay_purchase_failed", "GOOGLE", orderInfo);
    }

    //核单失败
    private void noticeCheckOrderFailed() {
        getNotifyService().notify("pay_checkorder_failed", "GOOGLE", orderInfo);
    }

    //核单成功
    private void noticeCheckOrderSuccess() {
        getNotifyService().notify("pay_checkorder_success", "GOOGLE", orderInfo);
    }

    /**
     * The result must be non-null, and any text starting with "err" counts as a failure. The stage
     * then becomes consume in either case, and errorHandle has no case for that stage, so later
     * errors send no notice.
     */
    public void noticeCheckOrderResult(String result) {
        //回调
        if (result.startsWith("err")) {
            noticeCheckOrderFailed();
        } else {
            noticeCheckOrderSuccess();
        }
        //切换到消耗订单阶段
        consumeOrderStage();
    }

    //更新订单id
    public void updateOrderId(PurchaseInfo purchase) {
        // The payload may be a JSON object or a bare id. For example, {"orderId":"A1"} stores
        // "A1", while a plain A1 is stored as it is.
        if (StringUtils.isValidJson(purchase.getDeveloperPayload())) {
            updateOrderId(JSON.parseObject(purchase.getDeveloperPayload()).getString("orderId"));
        } else {
            updateOrderId(purchase.getDeveloperPayload());
        }
    }

    //错误处理
    public void errorHandle(Throwable e) {
        // The origin and consume stages have no case, so errors in them send nothing.
        switch (stage) {
            case STAGE_CREATE_ORDER:
                //创建订单失败
                noticeCreateFailed();
                break;
            case STAGE_PAY_ORDER:
                // Errors that are not DcEx send no notice in this stage.
                if (e instanceof DcEx) {
                    JSONObject extra = ((DcEx) e).getExtra();
                    //google错误码
                    int code = extra != null ? extra.getIntValue("ERR_NOTICE_CODE") : -1;
                    // Only code -1005 is reported as a cancel. Every other code is reported as a
                    // failure.
                    if (code == -1005) {
                        //取消支付
                        noticePurchaseCancel();
                    } else {
                        //支付失败
                        noticePurchaseFailed();
                    }
                }
                break;
            case STAGE_CHECK_ORDER:
                // Sends the same event as noticeCheckOrderFailed.
                getNotifyService().notify("pay_checkorder_failed", "GOOGLE", orderInfo);
                //核单失败
                break;
        }
    }

    private INotifyService getNotifyService() {
        if (notifyService == null) {
            notifyService = ServiceFinderProxy.findService(INotifyService.class);
        }
        return notifyService;
    }
}
