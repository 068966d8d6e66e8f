/*
 * Checked exception carrying a BillingResult. Every constructor funnels into the (BillingResult,
 * Exception) one, so the exception message is the result's composed message and getResult returns
 * that same result.
 */
package com.dc.angry.google_pay.b;

public class BillingException extends Exception {
    BillingResult result;

    public BillingException(BillingResult result) {
        this(result, null);
    }

    /**
     * 错误结果
     *
     * @param response response错误码
     * @param message  错误描述
     */
    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(BillingResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResult getResult() {
        return result;
    }
}
