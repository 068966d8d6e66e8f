/*
 * Keeps service providers keyed by their metadata, owns the ServiceHolderImpl they share, and runs
 * each provider's start and unload actions. startAll and unloadAll walk the providers through
 * invokeOnce. An action fires at most once per provider instance, even across lifecycle instances,
 * because the guard sets are static and compare by identity.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceLifecycle {
    private final Map<ServiceProviderMetadata, Object> providers = new HashMap<>();
    private final ServiceHolderImpl holder = new ServiceHolderImpl();
    /**
     * These sets are static, so the once-only guards are shared by every lifecycle instance; start
     * and unload keep one set each, of the provider instances themselves.
     */
    private static final Set<Object> startedProviders = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> unloadedProviders = Collections.newSetFromMap(new IdentityHashMap<>());

    public ServiceHolderImpl getServiceHolder() {
        return holder;
    }

    public void register(ServiceProviderMetadata meta, Object provider) {
        // Metadata equal to an earlier key replaces that provider.
        providers.put(meta, provider);
    }

    public List<ServiceProviderMetadata> getProviders() {
        return new ArrayList<>(providers.keySet());
    }

    public void startAll() {
        // HashMap iteration order, so providers start and unload in no fixed order.
        for (Map.Entry<ServiceProviderMetadata, Object> entry : providers.entrySet()) {
            invokeOnce(entry, entry.getKey().onStartAction, startedProviders);
        }
    }

    public void unloadAll() {
        for (Map.Entry<ServiceProviderMetadata, Object> entry : providers.entrySet()) {
            invokeOnce(entry, entry.getKey().onUnloadAction, unloadedProviders);
        }
    }

    private void invokeOnce(Map.Entry<ServiceProviderMetadata, Object> entry, Action1<Object> action, Set<Object> invoked) {
        Object provider = entry.getValue();
        // A missing action or a null provider is skipped and not recorded, so a later call can
        // still fire.
        if (action != null && provider != null) {
            //防止重复触发
            if (invoked.contains(provider)) {
                return;
            }
            // Recorded before the call, so a provider whose action throws still counts as invoked.
            invoked.add(provider);
            action.call(provider);
        }
    }

    public boolean containsService(Object service) {
        // containsValue compares with equals and scans every registered provider.
        return providers.containsValue(service);
    }
}
