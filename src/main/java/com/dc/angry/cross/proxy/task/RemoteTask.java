/*
 * Task proxy whose await hands the local callback to the remote task, declared as IAwait merged
 * with the task's first generic type.
 */
package com.dc.angry.cross.proxy.task;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * 远程平台的 task：本地 await 以引用交给远程平台回调
 */
public class RemoteTask<T> extends BaseRemoteProxy implements ITask<T> {
    @Override
    public void await(IAwait<T> await) {
        this.invoke("await", new IConverter.ToEngineData(IType.merge(IAwait.class, getGenericType(0)), await));
    }
}
