/*
 * Await proxy that relays an outcome to the remote await. A success sends the value tagged with
 * the first generic type, and an error sends the throwable tagged as Throwable.
 */
package com.dc.angry.cross.proxy.task;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

/**
 * 远程平台的 await：只转发结果，错误以 Throwable 转换器的文本传递
 */
public class RemoteAwait<T> extends BaseRemoteProxy implements IAwait<T> {
    /**
     * The disposable is neither stored nor forwarded, so subscribing sends nothing to the remote
     * side.
     */
    @Override
    public void onSubscribe(IDisposable disposable) {
    }

    @Override
    public void onSuccess(T value) {
        this.invoke("onSuccess", new IConverter.ToEngineData(getGenericType(0), value));
    }

    @Override
    public void onError(Throwable throwable) {
        this.invoke("onError", new IConverter.ToEngineData(IType.from(Throwable.class), throwable));
    }
}
