package com.dc.angry.dispatcher.service;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
    private static final Set<Integer> lifecycleRecord = new HashSet<>();
    private static final Set<Integer> unloadRecord = new HashSet<>();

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
    private void noticeServiceLifecycle(Map.Entry<ServiceProviderMetadata, Object> entry, Action1<Object> noticeAction, Set<Integer> record) {
        Object serviceInstance = entry.getValue();

        if (noticeAction != null && serviceInstance != null) {
            // Keyed by hashCode, not identity: two distinct instances with equal hash codes count
            // as one, and the second is never notified.
            if (record.contains(serviceInstance.hashCode())) {
                return;
            }

            record.add(serviceInstance.hashCode());

            noticeAction.call(serviceInstance);
        }
    }

    public boolean containsService(Object service) {
        return mServiceAndMetadataMap.containsValue(service);
    }
}
