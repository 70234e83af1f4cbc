/*
 * Builds DES and triple-DES keys from raw bytes and runs fixed-mode ciphers over byte arrays:
 * triple-DES ECB encryption and decryption, a DES-based MAC, and an HMAC-SHA256 returned as hex.
 * toTripleDesKey produces the key that encrypt3Des and decrypt3Des expect. encrypt3Des adds its
 * own padding, and decrypt3Des returns that padding unchanged, so callers must strip it. All
 * methods are static and keep no state.
 */
package com.b.a.a.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipherUtil {

    /**
     * Accepts 16 or 24 key bytes. A 16-byte key has its first 8 bytes copied to positions 16–23,
     * so halves A|B become A|B|A. Other lengths under 24 leave the tail zero, and more than 24
     * bytes makes arraycopy throw.
     */
    public static SecretKey toTripleDesKey(byte[] rawKeyData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] key24 = new byte[24];
        System.arraycopy(rawKeyData, 0, key24, 0, rawKeyData.length);
        if (rawKeyData.length == 16) {
            System.arraycopy(rawKeyData, 0, key24, 16, 8);
        }
        DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key24);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        return skf.generateSecret(desedeKeySpec);
    }

    public static byte[] encrypt3Des(byte[] input, SecretKey tripleDesKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, tripleDesKey);
        int padLength = 8;
        // Rounds up to the next multiple of 8 and always adds at least one byte: 5 bytes become 8,
        // 8 become 16 and 0 become 8. Bytes that are not set stay zero.
        byte[] in = new byte[((input.length + padLength)/padLength) * padLength];
        System.arraycopy(input, 0, in, 0, input.length);
        // The 0x80 marker shows where the data ends and the zero padding begins. Decrypting gives
        // the plaintext followed by this marker and the zeros.
        in[input.length] = (byte)0x80;
        return c.doFinal(in);
    }

    /**
     * Computes an 8-byte MAC in three steps. A DES CBC pass with a zero IV runs under the first 8
     * key bytes. Its final block is then decrypted under key bytes 8–15 and encrypted again under
     * the first 8. keyValue therefore needs at least 16 bytes, or DESKeySpec throws
     * InvalidKeyException.
     */
    public static byte[] generateDesMac(byte[] msg, byte[] keyValue) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec desKeySpec = new DESKeySpec(keyValue);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey key = factory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);

        int padLength = 8;
        byte[] in = new byte[((msg.length + padLength) / padLength) * padLength];

        System.arraycopy(msg, 0, in, 0, msg.length);
        in[msg.length] = (byte) 0x80;
        Cipher cbcCipher = Cipher.getInstance("DES/CBC/NoPadding");
        cbcCipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] cbcOut = cbcCipher.doFinal(in);

        byte[] last8Bytes = new byte[8];
        // In CBC the last ciphertext block depends on every input block, so only that block goes
        // on to the next steps.
        System.arraycopy(cbcOut, cbcOut.length - 8, last8Bytes, 0, 8);

        SecretKey key2 = factory.generateSecret(new DESKeySpec(keyValue, 8));
        Cipher ecbCipher = Cipher.getInstance("DES/ECB/NoPadding");
        ecbCipher.init(Cipher.DECRYPT_MODE, key2);
        byte[] decryptedBytes = ecbCipher.doFinal(last8Bytes);

        Cipher ecbCipher3 = Cipher.getInstance("DES/ECB/NoPadding");
        ecbCipher3.init(Cipher.ENCRYPT_MODE, key);
        return ecbCipher3.doFinal(decryptedBytes);
    }

    public static String hmacSha256Hex(byte[] data, byte[] key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            // The hex comes from HexUtil.bytesToHex, so it is lowercase: 64 characters for the
            // 32-byte digest.
            return HexUtil.bytesToHex(mac.doFinal(data));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            // Callers get null instead of an exception when the algorithm is missing or the key is
            // rejected.
            return null;
        }
    }

    public static byte[] decrypt3Des(byte[] inputData, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key);
        // NoPadding requires the input length to be a multiple of 8.
        return c.doFinal(inputData);
    }
}
