package com.dorvovan.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the XGD SDK's DES helpers (com.dorvovan.common, not in the tree): DES and two-key
 * triple DES encryption, ECB, on whole 8-byte blocks.
 */
public class Des {
    public static byte[] des_crypt(byte[] key, byte[] data) {
        return encrypt("DES", key, data);
    }

    public static byte[] trides_crypt(byte[] key, byte[] data) {
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        return encrypt("DESede", key24, data);
    }

    private static byte[] encrypt(String algorithm, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
