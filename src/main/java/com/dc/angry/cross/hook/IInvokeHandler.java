/*
 * Carries one reflective call through before and after interception: InvokeContext holds the
 * Method's shared Val, the receiver, the arguments, a per-call extra map and the result or
 * exception that hooks may read or replace. Each Method gets one Val, reused across calls through
 * a static cache.
 */
package com.dc.angry.cross.hook;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public interface IInvokeHandler {
    final class Val {
        public final Method method;

        Val(Method method) {
            this.method = method;
        }
    }

    /**
     * 反射方法调用的间接参数，可将反射方法对象Method和方法调用实体都传输进来
     */
    final class InvokeContext {
        /**
         * Keyed by Method, so repeated calls of one method share a single Val; the shown code only
         * adds entries and never removes them.
         */
        private static final Map<Method, Val> cache = new HashMap<>();
        /**
         * 不要随意更改val的属性值，用此字段实现方法缓存
         */
        public final Val val;
        public final Object object;
        public final Object[] params;
        /**
         * Created fresh for each context, so entries put here last for one call only.
         */
        public final Map<Type, Object> extraMap = new HashMap<>();
        public Object returnValue;
        public Throwable exception;

        public InvokeContext(Method method, Object object, Object[] args) {
            Val val = cache.get(method);
            if (val != null) {
                this.val = val;
            } else {
                this.val = new Val(method);
                cache.put(method, this.val);
            }

            this.object = object;
            // A null argument array becomes an empty one, so params is never null for interceptors
            // or for Method.invoke.
            this.params = args == null ? new Object[0] : args;
        }
    }
}
