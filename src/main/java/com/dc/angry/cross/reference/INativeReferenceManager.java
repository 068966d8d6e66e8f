/*
 * ref stores an object with its type and returns an id; get looks that id up, and unRef forgets
 * it.
 */
package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IType;

/**
 * 交给远程平台的本地对象引用管理
 */
public interface INativeReferenceManager {

    /**
     * @return 新的本地对象id
     */
    long ref(IType type, Object obj);

    /**
     * @return 该id对应的 {@link com.dc.angry.cross.converter.IConverter.ToEngineData}
     */
    Object get(long refId);

    void unRef(long refId);
}
