/*
 * Record of remote ids: add, remove, membership test and reset.
 */
package com.dc.angry.cross.reference;

/**
 * 远程平台对象id的登记
 */
public interface IRemoteReferenceManager {

    void ref(long refId);

    void unRef(long refId);

    boolean contains(long refId);

    void clean();
}
