/*
 * Tracks live remote object ids as a plain set: ref adds, unRef removes, contains checks and clean
 * empties it. Repeated refs of an id collapse, so one unRef drops it however many refs came
 * before.
 */
package com.dc.angry.cross.reference;

import java.util.HashSet;
import java.util.Set;

/**
 * 远程平台注册引用管理
 */
public class RemoteReferenceManager implements IRemoteReferenceManager {
    private Set<Long> remoteReferenceSet = new HashSet<>();

    @Override
    public void ref(long refId) {
        remoteReferenceSet.add(refId);
    }

    @Override
    public void unRef(long refId) {
        remoteReferenceSet.remove(refId);
    }

    @Override
    public boolean contains(long refId) {
        return remoteReferenceSet.contains(refId);
    }

    @Override
    public void clean() {
        remoteReferenceSet.clear();
    }
}
