package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

/**
 * 没有自定义内容的网关异常
 */
public class PlainGatewayException extends RuntimeException implements IBusinessException {
}
