/*
 * Integer status constants, zero for success and negative values for failures; not instantiable.
 */
package com.dc.angry.inner.log.crash.box;

public final class Errno {
    public static final int OK = 0;
    public static final int CONTEXT_IS_NULL = -1;
    public static final int LOAD_LIBRARY_FAILED = -2;
    public static final int INIT_LIBRARY_FAILED = -3;

    private Errno() {
    }
}
