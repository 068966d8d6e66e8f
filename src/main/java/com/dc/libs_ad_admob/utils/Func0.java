/*
 * Supplier with no arguments that returns a value of type R.
 */
package com.dc.libs_ad_admob.utils;

public interface Func0<R> {
    R call();
}
