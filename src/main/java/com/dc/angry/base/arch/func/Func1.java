package com.dc.angry.base.arch.func;

/**
 * The return type comes first among the type parameters.
 */
public interface Func1<R, T> {
    /**
     * Example: Func1<String, Integer> takes an Integer and returns a String.
     */
    R call(T t);
}
