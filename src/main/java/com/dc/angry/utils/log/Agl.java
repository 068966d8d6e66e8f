package com.dc.angry.utils.log;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.log.api.ILogCapture;
import com.dc.angry.utils.log.api.ILogger;

/**
 * The SDK's log calls: console lines go to a ConsoleLog, which prints only in debug mode; code
 * logs go to the log capture once one is set, and are dropped before.
 */
public final class Agl {

    private static final ILogger LOGGER = new ConsoleLog();
    /**
     * volatile, so a capture set on one thread reaches logCode on any other.
     */
    private static volatile ILogCapture sLogCapture;

    private Agl() {
    }

    public static void setLogCapture(ILogCapture logCapture) {
        sLogCapture = logCapture;
    }

    public static void d(String msg, Object... args) {
        // String.valueOf turns a null msg into "null", because ILogger takes msg as a non-null
        // Kotlin String.
        LOGGER.d(String.valueOf(msg), args);
    }

    public static void d(Func0<Tuple2<String, Object[]>> lazyMsg) {
        LOGGER.d(lazyMsg);
    }

    public static void i(String msg, Object... args) {
        LOGGER.i(String.valueOf(msg), args);
    }

    public static void w(String msg, Object... args) {
        LOGGER.w(String.valueOf(msg), args);
    }

    public static void e(String msg, Object... args) {
        LOGGER.e(String.valueOf(msg), args);
    }

    public static void lm(Object... objects) {
        LOGGER.lm(objects);
    }

    public static void lm(String msg, Object... args) {
        LOGGER.lm(String.valueOf(msg), args);
    }

    public static void logCode(String msg, Object... args) {
        // Read once into a local, so a concurrent setLogCapture(null) cannot clear it between the
        // check and the call.
        ILogCapture logCapture = sLogCapture;
        if (logCapture != null) {
            logCapture.logCode(msg, args);
        }
    }
}
