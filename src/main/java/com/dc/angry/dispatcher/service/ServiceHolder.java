/*
 * Keeps services in a two-level map from type, then extra name, to a supplier, and lets callers
 * look them up either at once or through a task. Registering stores the supplier and then resolves
 * any awaits parked for that same type and extra, so findWithTask and register cooperate through
 * the waiters map. A lookup matches only when both the type and the extra are equal; a service
 * under a different extra is never returned.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.proxy.ServiceInvocationHandler;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service 容器
 */
public class ServiceHolder implements IServiceHolder {

    /**
     * Type to extra to supplier; a second register with the same type and extra replaces the
     * earlier supplier, and a null extra works as an ordinary HashMap key.
     */
    private Map<Type, Map<String, Func0<?>>> serviceMapWithType = new HashMap<>();
    /**
     * Awaits parked by findWithTask, grouped the same way; a list is emptied, not removed, once it
     * is resolved.
     */
    private Map<Type, Map<String, List<IAwait<Object>>>> waiters = new HashMap<>();

    @Override
    public void register(Class<?> key, String extra, Object impl) {
        // The cast selects the Type overload, so both public entry points share one path.
        register((Type) key, extra, impl);
    }

    @Override
    public void register(Type key, String extra, Object impl) {
        // Only an interface Class can be proxied; a class or any other Type stores impl itself.
        // For an interface, the one proxy built here is what every lookup returns, and its calls
        // go through ServiceInvocationHandler over impl.
        if (key instanceof Class<?> && ((Class<?>) key).isInterface()) {
            Object proxy = Proxy.newProxyInstance(
                    ((Class<?>) key).getClassLoader(),
                    new Class<?>[]{(Class<?>) key},
                    new ServiceInvocationHandler(impl)
            );
            register(key, extra, () -> proxy);
            return;
        }
        register(key, extra, () -> impl);
    }


    private void register(Type key, String extra, Func0<Object> impl) {
        Map<String, Func0<?>> extraMap = serviceMapWithType.get(key);

        if (extraMap == null) {
            extraMap = new HashMap<>();
            serviceMapWithType.put(key, extraMap);
        }

        extraMap.put(extra, impl);

        //唤醒所有等待者
        noticeServiceRegistered(key, extra, impl.call());
    }

    private void noticeServiceRegistered(Type key, String extra, Object impl) {
        if (!waiters.containsKey(key)) {
            return;
        }
        Map<String, List<IAwait<Object>>> extraMap = waiters.get(key);

        if (extraMap == null || !extraMap.containsKey(extra)) {
            return;
        }

        List<IAwait<Object>> awaitList = extraMap.get(extra);
        if (awaitList != null) {
            for (IAwait<Object> await : awaitList) {
                await.onSuccess(impl);
            }
            // Clearing keeps each await from being resolved a second time if the same type and
            // extra are registered again.
            awaitList.clear();
        }
    }


    @Override
    public ITask<Object> findWithTask(Class<?> key, String extra) {
        Map<String, Func0<?>> suppliers = getServiceMapWithExtra(key);

        if (suppliers != null) {
            Func0<?> impl = suppliers.get(extra);
            if (impl != null) {
                // Already registered: the supplier is called when the task runs, not now.
                return Tasker
                        .empty()
                        .hookMap((unused, await) -> await.onSuccess(impl.call()))
                        .toTask();
            }
        }

        // Not registered yet: when the task runs, a service registered meanwhile resolves it at
        // once; otherwise the await is parked in waiters until register is called with the same
        // key and extra.
        return Tasker.empty().hookMap((unused, await) -> {
            Map<String, Func0<?>> registered = getServiceMapWithExtra(key);
            if (registered != null && registered.get(extra) != null) {
                await.onSuccess(registered.get(extra).call());
                return;
            }
            Map<String, List<IAwait<Object>>> extraMap = waiters.get(key);
            List<IAwait<Object>> awaitList = null;
            if (extraMap == null) {
                extraMap = new HashMap<>();
                waiters.put(key, extraMap);
            } else {
                awaitList = extraMap.get(extra);
            }

            if (awaitList == null) {
                awaitList = new ArrayList<>();
                extraMap.put(extra, awaitList);
            }

            awaitList.add(await);
        }).toTask();
    }

    @Override
    public <T> T find(Class<T> key, String extra) {
        Map<String, Func0<?>> suppliers = getServiceMapWithExtra(key);

        if (suppliers != null) {
            Func0<?> impl = suppliers.get(extra);
            if (impl != null) {
                // The cast is unchecked, so a stored object of another type fails only where the
                // caller uses the result.
                return (T) impl.call();
            }
        }

        return null;
    }

    @Override
    public Object find(Type key, String extra) {
        Map<String, Func0<?>> suppliers = getServiceMapWithExtra(key);
        if (suppliers != null) {
            // Unlike the Class overload, this returns the stored Func0 supplier, not the object it
            // yields.
            return suppliers.get(extra);
        }
        return null;
    }

    private Map<String, Func0<?>> getServiceMapWithExtra(Type key) {
        if (serviceMapWithType.containsKey(key)) {
            return serviceMapWithType.get(key);
        }
        return null;
    }

    @Override
    public List<String> getExtras(Type key) {
        // A fresh list, so the caller may change it without touching the registry.
        List<String> extras = new ArrayList<>();
        if (serviceMapWithType.containsKey(key)) {
            Map<String, Func0<?>> extraMap = serviceMapWithType.get(key);
            if (extraMap != null) {
                extras.addAll(extraMap.keySet());
            }
        }
        return extras;
    }

    @Override
    public <T> Map<String, Func0<T>> from(Class<T> key) {
        Map<String, Func0<T>> result = new HashMap<>();
        Map<String, Func0<?>> extras = getServiceMapWithExtra(key);
        if (extras != null) {
            for (Map.Entry<String, Func0<?>> entry : extras.entrySet()) {
                // Copies the map but shares the suppliers; each cast is unchecked, as in find.
                result.put(entry.getKey(), (Func0<T>) entry.getValue());
            }
        }
        return result;
    }
}
