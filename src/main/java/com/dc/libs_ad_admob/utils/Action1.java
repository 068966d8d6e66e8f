/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.dc.libs_ad_admob.utils;

public interface Action1<T> {
    void call(T t);
}
