package com.dc.angry.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String date(String pattern) {
        return date(System.currentTimeMillis(), pattern);
    }

    public static String date(long millis, String pattern) {
        // Locale.US keeps digits and month names fixed whatever the device language; a new
        // formatter per call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The current time in seconds when inSeconds, else in milliseconds.
     */
    public static long timestamp(boolean inSeconds) {
        long millis = System.currentTimeMillis();
        return inSeconds ? millis / 1000 : millis;
    }
}
