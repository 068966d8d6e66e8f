/*
 * Callback with no arguments and no result, run through call.
 */
package com.dc.libs_ad_admob.utils;

public interface Action0 {
    void call();
}
