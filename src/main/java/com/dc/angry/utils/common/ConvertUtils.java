package com.dc.angry.utils.common;

import java.util.Locale;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static String notNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * The decimal int in the text, or 0 when it holds none.
     */
    public static int s2i(String text) {
        try {
            // trim lets " 42 " give 42; null, "4.2" or a number past the int range give 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean B2b(Boolean value) {
        // null counts as false.
        return value != null && value;
    }

    /**
     * A language tag of the SDK ("en-us", "zh_TW", "ja") to the code the help desk takes: the bare
     * language, except Chinese, which keeps its script: "zh_TW" for Taiwan, Hong Kong, Macau and
     * Hant, else "zh_CN".
     */
    public static String _l2l(String lang) {
        // Example: "zh-Hant-HK" splits to zh, hant, hk, so the result is "zh_TW"; null gives "".
        String[] parts = notNull(lang).toLowerCase(Locale.US).split("[-_]");
        if (!"zh".equals(parts[0])) {
            return parts[0];
        }
        for (String part : parts) {
            if (part.equals("tw") || part.equals("hk") || part.equals("mo") || part.equals("hant")) {
                return "zh_TW";
            }
        }
        return "zh_CN";
    }
}
