/*
 * Holds activity request codes built from FB_SHARE by fixed offsets; all nine values differ.
 */
package com.dc.angry.base.global.constants;

public interface CONST_ACTIVITY {


    interface request_code{
        int FB_SHARE = 0x1001;

        int GOOGLE_LOGIN = FB_SHARE + 0x0010;


        int GOOGLE_PAY = GOOGLE_LOGIN + 1;

        int HUAWEI_LOGIN = GOOGLE_LOGIN + 0x0020;

        int HUAWEI_PAY = HUAWEI_LOGIN + 1;

        int HUAWEI_PAY_SUPPORT = HUAWEI_PAY + 1;

        int FLEXION_PAY = GOOGLE_LOGIN + 0x0040;

        int ONESTORE_PAY = GOOGLE_LOGIN + 0x0030;

        /**
         * Resolves to 0x1041 + 0x20 = 0x1061, above FLEXION_PAY's 0x1051.
         */
        int BAZAAR_PAY = ONESTORE_PAY + 0x0020;


    }
}
