package com.dc.angry.base.arch.func;

/**
 * The return type comes first among the type parameters.
 */
public interface Func2<R, T1, T2> {
    /**
     * Example: Func2<ITask<T>, Throwable, Integer> takes an error and a count.
     */
    R call(T1 t1, T2 t2);
}
