/*
 * An unchecked exception that carries an error code alongside an optional message.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

/**
 * 连接异常，携带错误码
 */
public class ConnectException extends RuntimeException implements IBusinessException {

    public Integer getCode() {
        return code;
    }

    /**
     * Boxed, so a null code is allowed.
     */
    private Integer code;

    public ConnectException(Integer code) {
        super();
        this.code = code;
    }

    public ConnectException(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
