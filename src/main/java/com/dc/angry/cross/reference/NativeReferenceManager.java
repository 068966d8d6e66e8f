/*
 * Keeps exposed local objects in a concurrent map keyed by id, with the root placed under id 0 by
 * the constructor. Every later ref takes the next value of an atomic counter, so new ids start at
 * 1 and are not reused after unRef.
 */
package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 本地引用管理，根对象在固定id下，其余对象按序分配id
 */
public class NativeReferenceManager implements INativeReferenceManager {
    /**
     * 根对象的id: 远程平台没有别的途径得知根对象，以此常量调用它
     */
    public static final long ROOT_REF_ID = 0;

    private final Map<Long, IConverter.ToEngineData> references = new ConcurrentHashMap<>();
    private final AtomicLong lastRefId = new AtomicLong(ROOT_REF_ID);

    public NativeReferenceManager(Type rootType, Object root) {
        references.put(ROOT_REF_ID, new IConverter.ToEngineData(IType.from(rootType), root));
    }

    @Override
    public long ref(IType type, Object obj) {
        // incrementAndGet returns the new value, so the first ref gets 1 and two concurrent refs
        // still receive distinct ids.
        long refId = lastRefId.incrementAndGet();
        references.put(refId, new IConverter.ToEngineData(type, obj));
        return refId;
    }

    @Override
    public Object get(long refId) {
        return references.get(refId);
    }

    @Override
    public void unRef(long refId) {
        // Removing an unknown id does nothing, and get on a removed id returns null.
        references.remove(refId);
    }
}
