package com.dc.angry.utils.common;

import com.dc.angry.base.arch.func.Func0;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExHandleUtils {

    private ExHandleUtils() {
    }

    /**
     * The full stack trace text of the throwable, causes included.
     */
    public static String exMsg(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Runs the call; a NullPointerException anywhere inside it makes the result null.
     */
    public static <T> T xNullCall(Func0<T> call) {
        try {
            return call.call();
        } catch (NullPointerException e) {
            // Only NullPointerException is swallowed; other exceptions still reach the caller, and
            // a null result may also be the call's own value.
            return null;
        }
    }
}
