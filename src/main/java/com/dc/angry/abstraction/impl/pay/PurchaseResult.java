package com.dc.angry.abstraction.impl.pay;

/**
 * A store's purchase in the fields the pay center checks.
 */
public class PurchaseResult {
    /**
     * Every field starts as an empty string rather than null.
     */
    public String developerPayload = "";
    public String payId = "";
    public String receipt = "";
    public String signature = "";
}
