package com.dc.angry.base.arch.action;

/**
 * A callback taking four arguments that returns nothing.
 */
public interface Action4<T1, T2, T3, T4> {
    void call(T1 t1, T2 t2, T3 t3, T4 t4);
}
