/*
 * Keeps one DcSecurity cipher per integer client id and routes key exchange, encryption and
 * decryption through it, turning the cipher's string status into a CryptException. Only
 * genClientPublicKey creates a cipher, so it must run for a client before setRemotePublicKey,
 * encrypt or decrypt, which otherwise fail with CIPHER_NOT_FOUND. clear drops every cipher, so key
 * generation must run again after it.
 */
package com.dc.angry.inner.data.crypto;

import android.util.SparseArray;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.ee.dcsecurity.DcSecurity;

@ServiceProvider(value = ICryptoHandler.class, extra = "ENCRYPTION")
public class CurrentCryptoHandler implements ICryptoHandler {
    /**
     * Keyed by client_id; an entry lives from its first key generation until clear.
     */
    private final SparseArray<DcSecurity> cipherMap = new SparseArray<>();

    @Override
    public void clear() {
        cipherMap.clear();
    }

    @Override
    public String genClientPublicKey(final int client_id) throws CryptException {
        /** generate this client's public key **/
        String[] arrGenPubKey = new String[1];
        // The cipher writes the key into the one-slot array and returns a status string, where an
        // empty non-null string means success.
        String err_msg = getCipher(client_id, true).getSelfPublicKey(arrGenPubKey);
        if (err_msg != null && err_msg.isEmpty()) {
            return arrGenPubKey[0];
        } else {
            // A null status also lands here, so wrapErrorMessage(3, null) gives the message
            // "Client: [3],null".
            throw new CryptException(CryptException.Reason.GEN_KEY_FAILED, wrapErrorMessage(client_id, err_msg));
        }
    }


    @Override
    public void setRemotePublicKey(final int client_id, final String remote_public_key) throws CryptException {
        /** store the remote public key **/
        String err_msg = getCipher(client_id, false).putRemotePublicKey(remote_public_key);
        // Same status rule as key generation: anything but an empty string, null included, is a
        // failure.
        if (err_msg == null || !err_msg.isEmpty()) {
            throw new CryptException(CryptException.Reason.SET_KEY_FAILED, wrapErrorMessage(client_id, err_msg));
        }
    }

    @Override
    public byte[] encrypt(final int client_id, final byte[] raw_data) throws CryptException {
        // One-slot output array that the cipher fills; it is read only after the status check
        // passes.
        byte[][] arrEncryTlv = new byte[1][];
        String encrypt_error_msg = getCipher(client_id, false).encrypt(arrEncryTlv, raw_data);
        if (encrypt_error_msg == null || !encrypt_error_msg.isEmpty()) {
            throw new CryptException(CryptException.Reason.ENCRYPT, wrapErrorMessage(client_id, encrypt_error_msg));
        }
        return arrEncryTlv[0];
    }

    @Override
    public byte[] decrypt(final int client_id, final byte[] encrypted_data) throws CryptException {
        byte[][] arrDecryTlv = new byte[1][];
        String decry_error_msg = getCipher(client_id, false).encrypt(arrDecryTlv, encrypted_data);
        if (decry_error_msg == null || !decry_error_msg.isEmpty()) {
            throw new CryptException(CryptException.Reason.DECRYPT, wrapErrorMessage(client_id, decry_error_msg));
        }
        return arrDecryTlv[0];
    }

    /**
     * With load_new false a missing client is an error; with true a new cipher is created and
     * stored, while a client that already has one keeps it.
     */
    private DcSecurity getCipher(final int client_id, boolean load_new) throws CryptException {
        /** look up the cipher of this client **/
        DcSecurity cipher = cipherMap.get(client_id);
        if (cipher == null && !load_new) {
            throw new CryptException(CryptException.Reason.CIPHER_NOT_FOUND, "cipher not found");
        }
        if (cipher == null) {
            /** create a cipher for each client on first use **/
            cipher = new DcSecurity();
            cipherMap.put(client_id, cipher);
        }
        return cipherMap.get(client_id);
    }

    private String wrapErrorMessage(final int client_id, final String err_msg) {
        // Prefixes the client id, so client 7 with "bad key" gives "Client: [7],bad key".
        return "Client: [" + client_id + "]," + err_msg;
    }
}
