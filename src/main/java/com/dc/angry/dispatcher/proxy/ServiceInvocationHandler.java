package com.dc.angry.dispatcher.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every call of a service proxy to the service; ServiceFinderProxy.revertService reads
 * the field "base" by name.
 */
public class ServiceInvocationHandler implements InvocationHandler {
    private final Object base;

    public ServiceInvocationHandler(Object base) {
        this.base = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception unwrapped, so proxy callers see what a direct
            // call would throw.
            throw e.getCause();
        }
    }
}
