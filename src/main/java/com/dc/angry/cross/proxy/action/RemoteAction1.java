package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * Action1 whose call forwards "call" to the remote object, tagging the argument with the first
 * generic type, or Object when none is declared.
 */
public class RemoteAction1<T1> extends BaseRemoteProxy implements Action1<T1> {
    @Override
    public void call(T1 t1) {
        this.invoke("call",
                new IConverter.ToEngineData(getGenericType(0), t1));
    }
}
