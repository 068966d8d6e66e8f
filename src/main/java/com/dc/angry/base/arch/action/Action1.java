package com.dc.angry.base.arch.action;

/**
 * A callback taking one argument that returns nothing.
 */
public interface Action1<T> {
    void call(T t);
}
