package com.dc.ee.dcconf;

/**
 * Stand-in for the maker's native config decryptor, which is not available. It decodes nothing:
 * getConf leaves the output empty and returns an error text, so an encrypted config.json fails to
 * load. The shipped config.json is plain JSON.
 */
public class DcConf {

    public DcConf(byte[] key) {
    }

    public String getConf(byte[][] plainOut, byte[] crypt, byte[] sign) {
        return "native config decryptor not available";
    }
}
