package com.dc.angry.base.arch.func;

/**
 * The return type comes first among the type parameters.
 */
public interface Func3<R, T1, T2, T3> {
    /**
     * Example: a Func3<R, A, B, C> is called as call(a, b, c) and returns R.
     */
    R call(T1 t1, T2 t2, T3 t3);
}
