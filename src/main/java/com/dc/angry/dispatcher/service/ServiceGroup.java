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

/**
 * Service 组。
 * 集中管理 Service 实例和它的生命周期
 */
public class ServiceGroup {

    private final ServiceHolder mServiceContainer = new ServiceHolder();
    /**
     * Static, so shared by every ServiceGroup: an instance notified through one group is skipped
     * by all others, for the life of the process. Start and unload keep one record each.
     */
    private static final Set<Object> lifecycleRecord = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> unloadRecord = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Map<ServiceProviderMetadata, Object> mServiceAndMetadataMap = new HashMap<>();

    public ServiceHolder getServiceContainer() {
        return mServiceContainer;
    }

    /**
     * A second put with an equal metadata key replaces the earlier service instance.
     */
    public void putMetadataWithService(ServiceProviderMetadata metadata, Object service) {
        mServiceAndMetadataMap.put(metadata, service);
    }

    public List<ServiceProviderMetadata> getAllServiceMetadata() {
        return new ArrayList<>(mServiceAndMetadataMap.keySet());
    }

    /**
     * Each instance gets at most one start call and one unload call ever.
     */
    public void noticeServiceOnStart() {
        for (Map.Entry<ServiceProviderMetadata, Object> entry : mServiceAndMetadataMap.entrySet()) {
            Action1<Object> noticeAction = entry.getKey().onStartAction;
            noticeServiceLifecycle(entry, noticeAction, lifecycleRecord);
        }
    }

    public void noticeServiceOnUnload() {
        for (Map.Entry<ServiceProviderMetadata, Object> entry : mServiceAndMetadataMap.entrySet()) {
            Action1<Object> noticeAction = entry.getKey().onUnloadAction;
            noticeServiceLifecycle(entry, noticeAction, unloadRecord);
        }
    }

    /**
     * Entries with no action or a null instance are skipped and not recorded, so they stay
     * eligible for a later phase.
     */
    private void noticeServiceLifecycle(Map.Entry<ServiceProviderMetadata, Object> entry, Action1<Object> noticeAction, Set<Object> record) {
        Object serviceInstance = entry.getValue();

        if (noticeAction != null && serviceInstance != null) {
            // Keyed by identity, so two distinct instances with equal hash codes are both notified.
            if (record.contains(serviceInstance)) {
                return;
            }

            record.add(serviceInstance);

            noticeAction.call(serviceInstance);
        }
    }

    public boolean containsService(Object service) {
        return mServiceAndMetadataMap.containsValue(service);
    }
}
