package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action4;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * Action4 whose call forwards "call" remotely with each argument tagged by the generic type at its
 * position. For example, a raw declared type with no generic arguments sends all four as Object.
 */
public class RemoteAction4<T1, T2, T3, T4> extends BaseRemoteProxy implements Action4<T1, T2, T3, T4> {
    @Override
    public void call(T1 t1, T2 t2, T3 t3, T4 t4) {
        this.invoke("call",
                new IConverter.ToEngineData(getGenericType(0), t1),
                new IConverter.ToEngineData(getGenericType(1), t2),
                new IConverter.ToEngineData(getGenericType(2), t3),
                new IConverter.ToEngineData(getGenericType(3), t4));
    }
}
