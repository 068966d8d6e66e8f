/*
 * Defines the hooks an AOP handler runs before and after an intercepted method call. InvokeContext
 * carries the target object and arguments, plus mutable slots shared by the handlers: current
 * interceptor, return value, exception, delegate and an extra map keyed by Type. Val records, per
 * Method, the Aop annotations to apply, and InvokeContext caches each Val so a method's
 * annotations are usually scanned only once.
 */
package com.dc.angry.api.aop.interfaces;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.base.ex.IBusinessException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IInvokeHandler {

    /**
     * Collects both single Aop annotations and those grouped inside an Aops container, in the
     * order getAnnotations returns them.
     */
    public static final class Val {
        public final List<Aop> aopAnnotations = new ArrayList<>();
        public final Method method;

        Val(Method method) {
            this.method = method;
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof Aop) {
                    aopAnnotations.add((Aop) annotation);
                } else if (annotation instanceof Aops) {
                    Collections.addAll(this.aopAnnotations, ((Aops) annotation).value());
                }
            }
        }
    }

    public static final class InvokeContext {
        /**
         * Shared across threads through a ConcurrentHashMap; a race can build the same Val twice.
         */
        private static final Map<Method, Val> cache = new ConcurrentHashMap<>();
        public final Val val;
        public final Object object;
        public final Object[] params;
        public final Map<Type, Object> extraMap = new HashMap<>();

        public boolean syncErr = false;
        public Aop interceptor; // 当前拦截器
        public Object returnValue;
        public Throwable exception;
        public Object delegateObject;


        /**
         * When a Val for this method is already cached it is reused; otherwise one is built and
         * stored for later calls.
         */
        public InvokeContext(Method method, Object object, Object[] params) {
            Val val = cache.get(method);
            if (val != null) {
                this.val = val;
            } else {
                this.val = new Val(method);
                cache.put(method, this.val);
            }

            this.object = object;
            // A null argument array becomes an empty one, so handlers can read params.length
            // without a null check.
            this.params = params == null ? new Object[0] : params;
        }
    }

    boolean handleBefore(Aop aop, InvokeContext invokeContext);

    void handleAfter(Aop aop, InvokeContext invokeContext);

    /**
     * code and msg are exposed only through getCode and getInfo; the RuntimeException message
     * itself is left unset, so getMessage returns null.
     */
    class SyncMethodException extends RuntimeException implements IBusinessException {
        private Integer code;
        private String msg;

        public Integer getCode() {
            return code;
        }

        public String getInfo() {
            return msg;
        }

        public SyncMethodException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
