package com.dc.angry.base.task;

import com.dc.angry.base.task.api.IDisposable;

/**
 * Receives the result of a task: one onSuccess or one onError.
 */
public interface IAwait<T> {

    /**
     * Gets the disposable of the task being awaited.
     */
    void onSubscribe(IDisposable disposable);

    void onSuccess(T value);

    void onError(Throwable e);
}
