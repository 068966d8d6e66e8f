/*
 * Two states an ad can be in, READY and INVALID.
 */
package com.dc.libs_ad_admob;

public enum AdStatus {
    READY,
    INVALID
}
