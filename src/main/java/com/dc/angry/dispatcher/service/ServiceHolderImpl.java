/*
 * Keeps service instances keyed by type and tag, storing one factory per entry. Registering an
 * interface type stores a dynamic proxy that routes calls through ServiceInvocationHandler; other
 * types store the object itself. Lookups return the stored instance directly or through a task. A
 * task that runs before registration parks its await in pendingAwaits, and registerFactory
 * completes and clears those awaits when the matching type and tag arrive.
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

public class ServiceHolderImpl implements IServiceHolder {
    /**
     * Type to tag to factory; each factory returns the same object that was built at registration.
     */
    private Map<Type, Map<String, Func0<?>>> factories = new HashMap<>();
    /**
     * Awaits waiting on a type and tag that is not registered yet, emptied once that pair is
     * registered.
     */
    private Map<Type, Map<String, List<IAwait<Object>>>> pendingAwaits = new HashMap<>();

    @Override
    public void register(Class<?> clazz, String tag, Object service) {
        register((Type) clazz, tag, service);
    }

    @Override
    @SuppressWarnings("all")
    public void register(Type clazz, String tag, Object service) {
        Func0<Object> factory;
        // Proxy can only implement interfaces, so a parameterized Type or a concrete class stores
        // the raw service.
        if (clazz instanceof Class && ((Class) clazz).isInterface()) {
            Class serviceInterface = (Class) clazz;
            Object proxy = Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[]{serviceInterface}, new ServiceInvocationHandler(service));
            factory = () -> proxy;
        } else {
            factory = () -> service;
        }

        registerFactory(clazz, tag, factory);
    }

    private void registerFactory(Type clazz, String tag, Func0<Object> factory) {
        Map<String, Func0<?>> map = factories.get(clazz);
        if (map == null) {
            map = new HashMap<>();
            factories.put(clazz, map);
        }
        // Registering the same type and tag again replaces the earlier factory and notifies only
        // awaits that are still pending.
        map.put(tag, factory);
        // Awaits are notified after the factory is stored, so a find made from an await callback
        // already sees the service.
        notifyAwaits(clazz, tag, factory.call());
    }

    @SuppressWarnings("unchecked")
    private void notifyAwaits(Type clazz, String tag, Object service) {
        if (!pendingAwaits.containsKey(clazz)) {
            return;
        }
        Map<String, List<IAwait<Object>>> map = pendingAwaits.get(clazz);
        if (map != null && map.containsKey(tag)) {
            List<IAwait<Object>> awaits = map.get(tag);
            if (awaits != null) {
                for (IAwait<Object> await : awaits) {
                    await.onSuccess(service);
                }
                // The list is cleared rather than removed, and addAwait reuses it for later waits
                // on the same tag.
                awaits.clear();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ITask<Object> findWithTask(Class<?> clazz, String tag) {
        Map<String, Func0<?>> tagFactories = getFactories(clazz);
        if (tagFactories != null) {
            Func0<?> factory = tagFactories.get(tag);
            if (factory != null) {
                // The factory is called when the task runs, not when the task is created.
                return Tasker.empty().hookMap((unused, await) -> await.onSuccess(factory.call())).toTask();
            }
        }

        // Not registered yet: the await is completed when the task runs if the service was
        // registered meanwhile, else once the service is registered
        return Tasker.empty().hookMap((unused, await) -> addAwait(clazz, tag, unused, await)).toTask();
    }

    @SuppressWarnings("unchecked")
    private void addAwait(Class clazz, String tag, Object unused, IAwait await) {
        // Checked again when the task runs, because the service may have been registered after
        // findWithTask returned.
        Map<String, Func0<?>> registered = getFactories(clazz);
        if (registered != null && registered.get(tag) != null) {
            await.onSuccess(registered.get(tag).call());
            return;
        }
        Map<String, List<IAwait<Object>>> awaitMap = pendingAwaits.get(clazz);
        List<IAwait<Object>> awaits = null;
        if (awaitMap == null) {
            awaitMap = new HashMap<>();
            pendingAwaits.put(clazz, awaitMap);
        } else {
            awaits = awaitMap.get(tag);
        }

        if (awaits == null) {
            awaits = new ArrayList<>();
            awaitMap.put(tag, awaits);
        }
        awaits.add(await);
    }

    @Override
    public <T> T find(Class<T> clazz, String tag) {
        Map<String, Func0<?>> tagFactories = getFactories(clazz);
        if (tagFactories != null) {
            Func0<?> factory = tagFactories.get(tag);
            if (factory != null) {
                @SuppressWarnings("unchecked")
                T t = (T) factory.call();
                return t;
            }
        }
        return null;
    }

    @Override
    public Object find(Type clazz, String tag) {
        Map<String, Func0<?>> tagFactories = getFactories(clazz);
        if (tagFactories != null) {
            // Unlike find(Class, String), this returns the Func0 factory itself, not the service
            // it produces.
            return tagFactories.get(tag);
        }
        return null;
    }

    private Map<String, Func0<?>> getFactories(Type clazz) {
        return factories.containsKey(clazz) ? factories.get(clazz) : null;
    }

    @Override
    public List<String> getExtras(Type clazz) {
        List<String> extras = new ArrayList<>();
        if (factories.containsKey(clazz)) {
            Map<String, Func0<?>> services = factories.get(clazz);
            if (services != null) {
                extras.addAll(services.keySet());
            }
        }
        return extras;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Map<String, Func0<T>> from(Class<T> clazz) {
        // Returns a new map, so changing it does not touch the registry; the unchecked cast takes
        // T from the caller.
        Map<String, Func0<T>> services = new HashMap<>();
        Map<String, Func0<?>> tagFactories = getFactories(clazz);
        if (tagFactories != null) {
            for (Map.Entry<String, Func0<?>> entry : tagFactories.entrySet()) {
                services.put(entry.getKey(), (Func0<T>) entry.getValue());
            }
        }
        return services;
    }
}
