package com.dc.angry.utils.common;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text parses as a JSON object.
     */
    public static boolean isValidJson(String text) {
        try {
            // A null result or any exception from fastjson counts as invalid.
            return JSON.parseObject(text) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * String.format that never throws: with no arguments the pattern is returned as is, and a
     * pattern that does not fit its arguments gives the pattern followed by the arguments.
     */
    public static String formatSafely(String pattern, Object... args) {
        if (args == null || args.length == 0) {
            // A pattern with % signs and no arguments is returned untouched, so "100%" stays
            // "100%".
            return pattern;
        }
        try {
            return String.format(pattern, args);
        } catch (Exception e) {
            // Keeps the message readable: ("%d", "x") gives "%d [x]".
            return pattern + " " + Arrays.toString(args);
        }
    }
}
