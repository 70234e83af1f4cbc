package com.elvotro.prefs;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-key triple DES for the reader's MAC: session-key derivation and CBC MAC.
 */
public class TripleDesCipher {

    /**
     * Session key from a 16-byte key and 8 bytes of data: the data encrypted, followed by its
     * complement encrypted.
     */
    public byte[] encryptWithComplement(byte[] key, byte[] data) {
        byte[] complement = new byte[8];
        for (int i = 0; i < 8; i++) {
            complement[i] = (byte) ~data[i];
        }
        byte[] out = new byte[16];
        System.arraycopy(run("DESede/ECB/NoPadding", key, Arrays.copyOf(data, 8)), 0, out, 0, 8);
        System.arraycopy(run("DESede/ECB/NoPadding", key, complement), 0, out, 8, 8);
        return out;
    }

    /** Last block of the data (whole 8-byte blocks) encrypted in CBC mode from a zero IV. */
    public byte[] encryptCbc2(byte[] data, byte[] key) {
        byte[] out = run("DESede/CBC/NoPadding", key, data);
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    private static byte[] run(String transformation, byte[] key, byte[] data) {
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key24, "DESede");
            if (transformation.contains("CBC")) {
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, spec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
