/*
 * Pass-through ICryptoHandler registered under the NONE_HANDLE key: encrypt and decrypt return
 * their input unchanged, remote keys are ignored, no per-client state is kept, and key generation
 * returns a fixed string.
 */
package com.dc.angry.inner.data.crypto;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(value = ICryptoHandler.class, extra = "NONE_HANDLE")
public class DefaultCryptoHandler implements ICryptoHandler {
    @Override
    public void clear() {

    }

    @Override
    public String genClientPublicKey(final int client_id) {
        return "test";
    }

    @Override
    public void setRemotePublicKey(final int client_id, final String remote_public_key) {

    }

    @Override
    public byte[] encrypt(final int client_id, final byte[] raw_data) {
        return raw_data;
    }

    @Override
    public byte[] decrypt(final int client_id, final byte[] encrypted_data) {
        return encrypted_data;
    }
}
