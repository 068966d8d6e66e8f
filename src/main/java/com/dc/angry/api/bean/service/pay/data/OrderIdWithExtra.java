/*
 * Adds an extra string to the order id, as returned when an order is created.
 */
package com.dc.angry.api.bean.service.pay.data;

public class OrderIdWithExtra extends OrderIdOnly {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
