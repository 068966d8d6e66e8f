/*
 * Unchecked business exception pairing an Integer code, possibly null, with an optional message;
 * the code is fixed at construction and read through getCode.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

/**
 * 可指定code的网关异常
 */
public class CodedGatewayException extends RuntimeException implements IBusinessException {

     private Integer code;

     public Integer getCode() {
          return code;
     }

     public CodedGatewayException(Integer code) {
          this.code = code;
     }

     public CodedGatewayException(Integer code, String msg) {
          super(msg);
          this.code = code;
     }
}
