package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * Action5 whose call forwards "call" remotely with each argument tagged by the generic type at its
 * position, in order t1 to t5. For example, if the declared type lists only two generic arguments,
 * t3 to t5 are sent as Object.
 */
public class RemoteAction5<T1, T2, T3, T4, T5> extends BaseRemoteProxy implements Action5<T1, T2, T3, T4, T5> {
    @Override
    public void call(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) {
        this.invoke("call",
                new IConverter.ToEngineData(getGenericType(0), t1),
                new IConverter.ToEngineData(getGenericType(1), t2),
                new IConverter.ToEngineData(getGenericType(2), t3),
                new IConverter.ToEngineData(getGenericType(3), t4),
                new IConverter.ToEngineData(getGenericType(4), t5));
    }
}
