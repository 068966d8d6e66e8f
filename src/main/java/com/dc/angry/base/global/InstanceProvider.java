package com.dc.angry.base.global;

import com.dc.angry.base.arch.func.Func0;

/**
 * Creates its instance on first use and hands out that one instance after.
 */
public class InstanceProvider<T> {

    private final Func0<T> creator;

    private T instance;

    public InstanceProvider(Func0<T> creator) {
        this.creator = creator;
    }

    /**
     * Synchronized, so two threads never both call the creator; a null result makes the next call
     * create again.
     */
    public synchronized T getSingleTon() {
        if (instance == null) {
            instance = creator.call();
        }
        return instance;
    }
}
