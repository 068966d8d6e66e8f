/*
 * Await manager whose push interrupts a waiting await with onError(null).
 */
package com.dc.angry.base.arch.manager;

public class DefaultAwaitManager<T> extends AbstractAwaitManager<T> {

    @Override
    public Throwable makeException() {
        return null;
    }
}
