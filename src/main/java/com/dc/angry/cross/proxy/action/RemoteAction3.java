package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * Action3 whose call forwards "call" remotely with each argument tagged by the generic type at its
 * position. For example, a declared type with two generic arguments sends t3 as Object.
 */
public class RemoteAction3<T1, T2, T3> extends BaseRemoteProxy implements Action3<T1, T2, T3> {
    @Override
    public void call(T1 t1, T2 t2, T3 t3) {
        this.invoke("call",
                new IConverter.ToEngineData(getGenericType(0), t1),
                new IConverter.ToEngineData(getGenericType(1), t2),
                new IConverter.ToEngineData(getGenericType(2), t3));
    }
}
