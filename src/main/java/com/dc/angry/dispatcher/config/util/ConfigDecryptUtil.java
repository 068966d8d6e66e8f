package com.dc.angry.dispatcher.config.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.dc.ee.dcconf.DcConf;

/**
 * Detects and unpacks the encrypted form of config.json. Field "0" is base64-decoded to build a
 * DcConf. Three field pairs ("1"/"2", "3"/"4", "5"/"6") are each base64-decoded and passed to
 * getConf along with a one-slot output array. Only the third pair's output is returned as text.
 */
public class ConfigDecryptUtil {

    public static boolean isDataEncrypted(JSONObject configData) {
        // The presence of a string under "0" alone marks the data as encrypted; any other shape is
        // treated as plain config.
        return configData.getString("0") != null;
    }

    public static String decrypt(JSONObject configData) {
        DcConf dcConf = new DcConf(base64decode(configData.getString("0")));
        // Each one-element array is an out-parameter that getConf may fill; a slot left null means
        // that call produced nothing.
        byte[][] plainOutService = new byte[1][];
        byte[][] plainOutInternal = new byte[1][];
        byte[][] plainOutMethods = new byte[1][];
        String err1 = dcConf.getConf(plainOutService, get1Crypt(configData), get1CryptSign(configData));
        String err2 = dcConf.getConf(plainOutInternal, get2Crypt(configData), get2CryptSign(configData));
        String err3 = dcConf.getConf(plainOutMethods, get3Crypt(configData), get3CryptSign(configData));

        // Only a null third output fails, and the message carries the error strings from all three
        // calls.
        if (plainOutMethods[0] == null) {
            throw new RuntimeException("config failed,info=[err1:"+err1+",err2:"+err2+",err3:"+err3+"]");
        }

        // Bytes are turned into text with the platform default charset.
        return new String(plainOutMethods[0]);
    }

    private static byte[] base64decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    private static byte[] get1Crypt(JSONObject json) {
        return base64decode(json.getString("1"));
    }

    private static byte[] get1CryptSign(JSONObject json) {
        return base64decode(json.getString("2"));
    }

    private static byte[] get2Crypt(JSONObject json) {
        return base64decode(json.getString("3"));
    }

    private static byte[] get2CryptSign(JSONObject json) {
        return base64decode(json.getString("4"));
    }

    private static byte[] get3Crypt(JSONObject json) {
        return base64decode(json.getString("5"));
    }

    private static byte[] get3CryptSign(JSONObject json) {
        return base64decode(json.getString("6"));
    }

}
