/*
 * Order check result of code, order id and message; success means a code of exactly zero.
 */
package com.dc.angry.api.bean.service.pay;

public class CheckOldOrderData {
    public CheckOldOrderData() {

    }

    /**
     * Nonzero by default, so an unset code reads as failure.
     */
    private int errCode = -6000;
    private String orderId;
    private String msg;

    public int getErrCode() {
        return errCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }
}
