/*
 * Holds two integer settings, compress type and encrypt type. They default to 2 and 1 and are read
 * and replaced through plain accessors.
 */
package com.dc.angry.gateway.bean;

public class DataHandle {
    private int compressType = 2;
    private int encryptType = 1;

    public int getCompressType() {
        return compressType;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }
}
