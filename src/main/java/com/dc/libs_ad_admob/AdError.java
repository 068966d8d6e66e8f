/*
 * Lists ad outcome codes, each pairing a numeric code with a reason string; SUCCESS uses -1 with a
 * null reason, codes 0 to 3 follow the ad library, and custom codes start at 100.
 */
package com.dc.libs_ad_admob;

public enum  AdError {

    SUCCESS(-1, null),
    INTERNAL_ERROR(0 , "INTERNAL_ERROR"),
    INVALID_REQUEST(1 , "INVALID_REQUEST"),
    NETWORK_ERROR(2 , "NETWORK_ERROR"),
    NO_FILL(3 , "NO_FILL"),
    // 自定义错误
    TIMEOUT(100 , "TIMEOUT"),
    PLACE_ID_MISSING(101 , "placeId Missing"),
    UNKNOWN(102, "UNKNOWN"),
    PLUGIN_ERROR(103, "PLUGIN_ERROR");

    private int mCode;
    private String mReason;

    AdError(int code, String reason){
        this.mCode = code;
        this.mReason = reason;
    }

    public int code(){ return mCode; }
    public String reason(){ return mReason;}

}
