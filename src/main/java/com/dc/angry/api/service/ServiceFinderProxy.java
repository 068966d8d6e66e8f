/*
 * Static access point to the service dispatcher. After setupServiceDispatcher stores one,
 * findService looks up an interface in a named group container or the default container, passing
 * an empty groupId when none is given. Lookups call the stored dispatcher through
 * ExHandleUtils.xNullCall, so setup needs to happen before any lookup. revertService reverses the
 * proxy wrapping of a found service, and getMsgHelper caches the IErrorMsgHelper service behind a
 * weak reference.
 */
package com.dc.angry.api.service;

import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.utils.common.ExHandleUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ServiceFinderProxy {

    /**
     * One dispatcher shared by all callers; setupServiceDispatcher replaces it.
     */
    @SuppressWarnings("ThreadLocalHolder")
    private static IDispatcherService dispatchService;
    /**
     * Weak, so the cached helper may be collected and is then looked up again.
     */
    @SuppressWarnings("ThreadLocalHolder")
    private static WeakReference<IErrorMsgHelper> msgHelperWeakReference;

    public static IDispatcherService getServiceDispatcher() {
        return dispatchService;
    }

    public static void setupServiceDispatcher(IDispatcherService dispatchService) {
        ServiceFinderProxy.dispatchService = dispatchService;
    }

    public static <T> T findService(String group, Class<T> interfaceClass) {
        return findService(group, interfaceClass, "");
    }

    public static <T> T findService(String group, Class<T> interfaceClass, String groupId) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getServiceContainerWithGroup(group).find(interfaceClass, groupId));
    }

    public static <T> T findService(Class<T> interfaceClass) {
        return findService(interfaceClass, "");
    }

    public static <T> T findService(Class<T> interfaceClass, String groupId) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getDefaultServiceContainer().find(interfaceClass, groupId));
    }

    // 取出代理对象的 InvocationHandler 中的 base 字段
    @SuppressWarnings("unchecked")
    public static <T> T revertService(Object serviceProxy) {
        T base = null;
        try {
            // Throws if serviceProxy is not a proxy; any failure, including a handler with no
            // "base" field, is caught and null is returned.
            InvocationHandler handler = Proxy.getInvocationHandler(serviceProxy);
            Field baseField = handler.getClass().getDeclaredField("base");
            // Allows reading the field even when it is private.
            baseField.setAccessible(true);
            base = (T) baseField.get(handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }

    public static IErrorMsgHelper getMsgHelper() {
        // Looks the helper up again when nothing is cached yet or the referent was cleared.
        if (null == msgHelperWeakReference || null == msgHelperWeakReference.get()) {
            msgHelperWeakReference = new WeakReference<>(ServiceFinderProxy.findService(IErrorMsgHelper.class));
        }
        return msgHelperWeakReference.get();
    }

}
