/*
 * Unchecked business exception that carries an Integer code, possibly null, beside an optional
 * message; getCode returns the code given at construction.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

/**
 * 可指定code的网关异常
 */
public class CodedGatewayError extends RuntimeException implements IBusinessException {

     private Integer code;

     public Integer getCode() {
          return code;
     }

     public CodedGatewayError(Integer code) {
          this.code = code;
     }

     public CodedGatewayError(Integer code, String msg) {
          super(msg);
          this.code = code;
     }
}
