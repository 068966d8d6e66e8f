/*
 * Null-or-empty test for byte arrays: null and zero length both count as empty.
 */
package com.dc.angry.utils.common;

public final class EmptyUtil {

    private EmptyUtil() {
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
