/*
 * Hashes bytes to MD5 hex and computes raw HMAC-SHA1 with the caller's key; any failure from the
 * crypto providers is rethrown as IllegalStateException.
 */
package com.dc.angry.utils.common;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * The MD5 digest of the data in upper-case hex.
     */
    public static String encryptMD5ToString(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02X writes a byte's unsigned value as two digits, so -1 becomes FF and a
                // 16-byte digest gives 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptHmacSHA1(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
