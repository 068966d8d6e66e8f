/*
 * Contract for key exchange and body encryption selected by an int type, declaring failures as
 * CryptException with a Reason.
 */
package com.dc.angry.api.interfaces;

public interface ICryptoHandler {
    class CryptException extends Exception {
        public enum Reason {
            ENCRYPT, DECRYPT, SET_KEY_FAILED, GEN_KEY_FAILED, CIPHER_NOT_FOUND
        }

        public CryptException(Reason reason, String msg) {
            // Appends the reason on an indented new line, e.g. msg "x" with DECRYPT becomes
            // "x\n\treason is:DECRYPT".
            super(msg + "\n\treason is:" + reason.name());
        }
    }

    void setRemotePublicKey(int type, String publicKey) throws CryptException;

    String genClientPublicKey(int type) throws CryptException;

    byte[] encrypt(int type, byte[] body) throws CryptException;

    byte[] decrypt(int type, byte[] body) throws CryptException;

    void clear();
}
