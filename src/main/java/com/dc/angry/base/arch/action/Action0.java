package com.dc.angry.base.arch.action;

/**
 * A callback with no arguments that returns nothing.
 */
public interface Action0 {
    void call();
}
