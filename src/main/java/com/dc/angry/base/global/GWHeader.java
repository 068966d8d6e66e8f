/*
 * Collects header name strings so callers share one spelling; all but HTTP_PATH carry the Gw-
 * prefix.
 */
package com.dc.angry.base.global;

public class GWHeader {
    public static final String SIGN = "Gw-Sign";

    public static final String NONCE = "Gw-Nonce";

    public static final String TOKEN = "Gw-Token";

    public static final String CODE = "Gw-Code";

    public static final String INFO = "Gw-Info";

    public static final String S_PUB = "Gw-Spub";

    public static final String C_PUB = "Gw-Cpub";

    public static final String PLUGIN = "Gw-Plugin";

    public static final String HTTP_PATH = "Http-Path";

    public static final String GW_KEY = "Gw-Key";
}
