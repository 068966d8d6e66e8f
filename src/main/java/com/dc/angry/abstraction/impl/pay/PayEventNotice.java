/*
 * Tracks where a payment flow currently is and builds an order payload holding orderId and roleId.
 * It then sends pay events through the notify service, each tagged with the sender. Callers move
 * the stage forward with the four *Stage methods. errorHandle reads the current stage to decide
 * which failure event, if any, to send. The notify service is looked up on first use and kept for
 * later calls.
 */
package com.dc.angry.abstraction.impl.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.utils.common.StringUtils;

public class PayEventNotice {
    private static final int STAGE_CHECK_ORDER = 3;
    private static final int STAGE_CONSUME_ORDER = 4;
    private static final int STAGE_CREATE_ORDER = 1;
    private static final int STAGE_ORIGIN = 0;
    private static final int STAGE_PAY_ORDER = 2;
    private INotifyService notifyService;
    /**
     * One mutable object is passed to every notify call, so any orderId or roleId set earlier is
     * carried by every later notice from this instance.
     */
    private JSONObject orderInfo = new JSONObject();
    private String mSender = "unknown";
    private int stage = STAGE_ORIGIN;

    public PayEventNotice(String sender) {
        mSender = sender;
    }

    public void createOrderStage() {
        this.stage = STAGE_CREATE_ORDER;
    }

    public void payOrderStage() {
        this.stage = STAGE_PAY_ORDER;
    }

    public void checkOrderStage() {
        this.stage = STAGE_CHECK_ORDER;
    }

    public void consumeOrderStage() {
        this.stage = STAGE_CONSUME_ORDER;
    }

    public void updateOrderId(String orderId) {
        this.orderInfo.put("orderId", orderId);
    }

    public void setupRoleId(String roleId) {
        this.orderInfo.put("roleId", roleId);
    }

    public void noticeStartPay() {
        getNotifyService().notify(INotifyService.PAY_PURCHASE_START, this.mSender, this.orderInfo);
    }

    /**
     * The argument may be either a JSON text or a plain id. For example, {"orderId":"A1"} stores
     * "A1", while A1 on its own is stored as given.
     */
    public void noticeOrderUnconsumed(String orderId) {
        if (StringUtils.isValidJson(orderId)) {
            updateOrderId(JSON.parseObject(orderId).getString("orderId"));
        } else {
            updateOrderId(orderId);
        }
        getNotifyService().notify(INotifyService.PAY_ORDER_UNCONSUMEORDER, this.mSender, this.orderInfo);
    }

    public void noticeCreateFailed() {
        // Unlike the other notices, a create failure sends no payload.
        getNotifyService().notify(INotifyService.PAY_CREATEORDER_FAILED, this.mSender, null);
    }

    public void noticePurchaseSuccess() {
        getNotifyService().notify(INotifyService.PAY_PURCHASE_SUCCESS, this.mSender, this.orderInfo);
    }

    public void noticePurchaseCancel() {
        getNotifyService().notify(INotifyService.PAY_PURCHASE_CANCEL, this.mSender, this.orderInfo);
    }

    public void noticePurchaseFailed() {
        getNotifyService().notify(INotifyService.PAY_PURCHASE_FAILED, this.mSender, this.orderInfo);
    }

    private void noticeCheckOrderFailed() {
        getNotifyService().notify(INotifyService.PAY_CHECKORDER_FAILED, this.mSender, this.orderInfo);
    }

    private void noticeCheckOrderSuccess() {
        getNotifyService().notify(INotifyService.PAY_CHECKORDER_SUCCESS, this.mSender, this.orderInfo);
    }

    /**
     * error must not be null. Any value starting with "err" counts as a failure, so "" reports
     * success. Afterwards the stage becomes consume, so a later errorHandle call falls to the
     * default case and sends nothing.
     */
    public void noticeCheckOrderResult(String error) {
        if (error.startsWith("err")) {
            noticeCheckOrderFailed();
        } else {
            noticeCheckOrderSuccess();
        }
        consumeOrderStage();
    }

    public void errorHandle(Throwable e) {
        JSONObject extra;
        switch (this.stage) {
            case STAGE_CREATE_ORDER:
                noticeCreateFailed();
                return;
            // Only DcEx carries the code used to tell a cancel from a failure; any other Throwable
            // in this stage sends no event at all.
            case STAGE_PAY_ORDER:
                if (e instanceof DcEx) {
                    extra = ((DcEx) e).getExtra();
                    // With no extra the code becomes -1, which leads to the purchase-failed
                    // notice.
                    int res = extra != null ? extra.getIntValue(GlobalDefined.code.ERR_NOTICE_CODE) : -1;
                    if (res == -1005) {
                        noticePurchaseCancel();
                    } else {
                        noticePurchaseFailed();
                    }
                }
                return;
            case STAGE_CHECK_ORDER:
                getNotifyService().notify(INotifyService.PAY_CHECKORDER_FAILED, this.mSender, this.orderInfo);
                return;
            // The origin and consume stages send nothing.
            default:
                return;
        }
    }

    private INotifyService getNotifyService() {
        if (this.notifyService == null) {
            this.notifyService = ServiceFinderProxy.findService(INotifyService.class);
        }
        return this.notifyService;
    }
}
