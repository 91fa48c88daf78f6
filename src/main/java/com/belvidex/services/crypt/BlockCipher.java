/*
 * Holds two Blowfish ciphers built from one key, one per direction, and transforms a caller's byte
 * array in place. Each call passes the whole array through doFinal with output written over the
 * input from offset 0. The array length must be a multiple of 8, because no padding is added.
 */
package com.belvidex.services.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish with a 64-bit block, ECB, no padding: callers pad their data to a multiple of 8.
 */
class BlockCipher {

    private static final String ALGORITHM = "Blowfish"; //$NON-NLS-1$
    private static final String TRANSFORMATION = "Blowfish/ECB/NoPadding"; //$NON-NLS-1$

    private Cipher encrypter = null;
    private Cipher decrypter = null;

    BlockCipher(byte[] key) {
        SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
        try {
            this.encrypter = Cipher.getInstance(TRANSFORMATION);
            this.encrypter.init(Cipher.ENCRYPT_MODE, keySpec);
            this.decrypter = Cipher.getInstance(TRANSFORMATION);
            this.decrypter.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (GeneralSecurityException e) {
            // An unavailable transformation or a rejected key length surfaces unchecked, so a
            // constructed instance always has both ciphers initialised.
            throw new IllegalStateException(e);
        }
    }

    void encryptBlock(byte[] block) {
        this.crypt(this.encrypter, block);
    }

    void decryptBlock(byte[] block) {
        this.crypt(this.decrypter, block);
    }

    private void crypt(Cipher cipher, byte[] block) {
        try {
            // ECB carries no chaining state, and doFinal returns the cipher to its initialised
            // state, so the same Cipher can be reused for every call.
            cipher.doFinal(block, 0, block.length, block, 0);
        } catch (GeneralSecurityException e) {
            // A length that is not a multiple of 8 makes doFinal throw IllegalBlockSizeException,
            // which is reported here as an illegal argument.
            throw new IllegalArgumentException(e);
        }
    }
}
