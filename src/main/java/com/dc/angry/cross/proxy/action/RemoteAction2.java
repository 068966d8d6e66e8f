package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * Action2 whose call forwards "call" remotely, tagging each argument with the generic type at its
 * position; any missing position is sent as Object.
 */
public class RemoteAction2<T1, T2> extends BaseRemoteProxy implements Action2<T1, T2> {
    @Override
    public void call(T1 t1, T2 t2) {
        this.invoke("call",
                new IConverter.ToEngineData(getGenericType(0), t1),
                new IConverter.ToEngineData(getGenericType(1), t2));
    }
}
