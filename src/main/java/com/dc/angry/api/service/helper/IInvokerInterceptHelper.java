package com.dc.angry.api.service.helper;

/**
 * The bridge's invoke interceptor, registered in the "helper/invoker" group.
 */
public interface IInvokerInterceptHelper extends com.dc.angry.cross.hook.IInvokerInterceptHelper {
}
