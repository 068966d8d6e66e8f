package com.dc.angry.base.task;

/**
 * A cold task: its work starts when it is awaited, and again on each await.
 */
public interface ITask<T> {

    /**
     * Every call runs the work again, so await once per result wanted.
     */
    void await(IAwait<T> await);
}
