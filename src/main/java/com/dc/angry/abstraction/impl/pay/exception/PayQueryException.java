/*
 * A pay query's business failure, with a numeric code and a message. The message is kept in its
 * own field and is not passed to RuntimeException, so it is read through getInfo.
 */
package com.dc.angry.abstraction.impl.pay.exception;

import com.dc.angry.base.ex.IBusinessException;

public class PayQueryException extends RuntimeException implements IBusinessException {

    private Integer code;
    private String msg;


    public PayQueryException(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    @Override
    public String getInfo() {
        return msg;
    }
}
