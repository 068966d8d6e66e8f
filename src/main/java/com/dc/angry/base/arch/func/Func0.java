package com.dc.angry.base.arch.func;

/**
 * A supplier that takes no arguments and returns a value of R.
 */
public interface Func0<R> {
    R call();
}
