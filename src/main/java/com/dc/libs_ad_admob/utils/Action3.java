/*
 * Callback that takes three typed arguments and returns nothing.
 */
package com.dc.libs_ad_admob.utils;

public interface Action3<T0,T1,T2> {
    void call(T0 t0, T1 t1, T2 t2);
}
