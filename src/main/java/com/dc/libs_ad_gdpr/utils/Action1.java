package com.dc.libs_ad_gdpr.utils;

/**
 * One-argument callback with no return value.
 */
public interface Action1<T> {
    /**
     * This package's own copy, apart from the admob library's Action1.
     */
    void call(T t);
}
