/*
 * Two hooks around a reflective call, each given the call's InvokeContext to read or change.
 */
package com.dc.angry.cross.hook;

/**
 * 反射调用前后的拦截，可修改 {@link IInvokeHandler.InvokeContext} 中的参数、返回值与异常
 */
public interface IInvokerInterceptHelper {

    void handleInfoBeforeInvoke(IInvokeHandler.InvokeContext context);

    void handleInfoAfterInvoke(IInvokeHandler.InvokeContext context);
}
