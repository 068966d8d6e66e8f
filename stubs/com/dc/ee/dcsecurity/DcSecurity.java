// Stands in for the maker's native key agreement and traffic cipher (not available): ECDH on P-256
// from the JDK, then AES in counter mode keyed by a SHA-256 of the shared secret. Counter mode is a
// stream cipher, so encrypt is its own inverse (callers decrypt by calling encrypt). Each method
// answers "" on success, else the error text.
package com.dc.ee.dcsecurity;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DcSecurity {
    private KeyPair keyPair;
    private SecretKeySpec key;
    private IvParameterSpec iv;

    /**
     * Makes this side's key pair and puts its public key (Base64) in out[0].
     */
    public String getSelfPublicKey(String[] out) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            keyPair = generator.generateKeyPair();
            out[0] = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Agrees the shared key with the other side's public key; needs getSelfPublicKey first.
     */
    public String putRemotePublicKey(String remotePublicKey) {
        if (keyPair == null) return "no key pair of this side";
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(remotePublicKey))), true);
            byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            key = new SecretKeySpec(secret, 0, 16, "AES");
            iv = new IvParameterSpec(secret, 16, 16);
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Puts the data, enciphered with the shared key, in out[0]; enciphering twice gives it back.
     */
    public String encrypt(byte[][] out, byte[] data) {
        if (key == null) return "no shared key";
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            out[0] = cipher.doFinal(data);
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
