package com.dc.angry.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PriceUtil {

    private PriceUtil() {
    }

    /**
     * The amount rounded half up to cents, without trailing zeros: 0.99 gives "0.99", 120.0 gives
     * "120", 1.5 gives "1.5".
     */
    public static String price(double amount) {
        // toPlainString matters here: stripTrailingZeros turns 120.00 into 1.2E+2, which toString
        // would print in that form.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
