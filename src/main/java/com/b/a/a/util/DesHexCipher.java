/*
 * Runs single-DES ECB encryption and decryption and returns the results as hex strings, with
 * triple-DES key building and a DES MAC alongside. toTripleDesKey and generateDesMac compute the
 * same results as the methods of the same name in DesCipherUtil. Because encryption and decryption
 * use NoPadding, inputs must already be a multiple of 8 bytes. The two hex paths differ in case:
 * encryptDesHex formats with the private uppercase bytesToHex, while decryptDesHex uses HexUtil
 * and gives lowercase. Failures are printed and returned as null instead of thrown.
 */
package com.b.a.a.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesHexCipher {
    private static final String IV_STRING = "12345678";  // 使用一个固定的8字节的向量
    /**
     * With NoPadding, input whose length is not a multiple of 8 makes doFinal throw.
     */
    private static final String DES_ECB = "DES/ECB/NoPadding"; // 定义DES加密算法的模式
    public static final String TRIPLE_DES_ECB = "DESede/ECB/NoPadding"; // 定义加密算法的模式

    /**
     * Decrypts input with a DES key built from the string's bytes and returns the plaintext as
     * lowercase hex. Any failure gives null, such as input that is not a multiple of 8 or a key
     * under 8 bytes.
     */
    public static String decryptDesHex(String key, byte[] input) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(DES_ECB);
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes());
            Key desKey = toDesKey(key);
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            byte[] bytes = cipher.doFinal(input);
            String senc = HexUtil.bytesToHex(bytes);
            result = senc;
        } catch (Exception e) {
            e.getLocalizedMessage();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same expansion as in DesCipherUtil: 16 bytes become K1 K2 K1, and 24 bytes are used as
     * given.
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
 
    /**
     * Returns uppercase hex of the DES-ECB ciphertext, so 8 input bytes give 16 characters. Null
     * input or any cipher failure gives null. Only the first 8 key bytes are used.
     */
    public static String encryptDesHex(byte[] key, byte[] inputData) {
        String result = "";
        if (inputData == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(DES_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = bytesToHex(cipher.doFinal(inputData));

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * The key is the first 8 bytes of the string in the platform default charset. A shorter string
     * makes DESKeySpec throw.
     */
    private static Key toDesKey(String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);
    }

    /**
     * Writes two uppercase digits per byte and returns an empty string for null.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        int digital;
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            digital = bytes[i];
            // A byte is sign-extended to int, so 256 is added to negative values: 0xAB is read as
            // -85, becomes 171 and prints as ab.
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 print as one digit, so a leading zero keeps each byte two characters
            // wide: 5 becomes 05.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        // Only the letters a–f change, so the locale does not affect the result.
        return md5str.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Reads ASCII hex digits from a byte array two at a time. An odd count throws before any
     * parsing starts.
     */
    private static byte[] hexToBytes(byte[] bytes) {
        if (bytes.length % 2 != 0) {
            //hex必须能被2整除
            throw new IllegalArgumentException();
        }
        byte[] bs = new byte[bytes.length / 2];
        String item;
        for (int i = 0; i < bytes.length; i += 2) {
            item = new String(bytes, i, 2);
            // parseInt accepts either case and gives 0–255. The cast wraps values above 127, so FF
            // becomes -1.
            bs[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return bs;
    }


    /**
     * Same computation as DesCipherUtil.generateDesMac. The first 8 key bytes drive the CBC pass
     * and the final encryption, and bytes 8–15 drive the decryption step.
     */
    public static byte[] generateDesMac(byte[] msg, byte[] keyValue) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DESKeySpec desKeySpec = new DESKeySpec(keyValue);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey key = factory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);

        int padLength = 8;
        byte[] in = new byte[((msg.length + padLength) / padLength) * padLength];

        System.arraycopy(msg, 0, in, 0, msg.length);  // bytes得到了填充满的0x00
        in[msg.length] = (byte) 0x80;                 // 在数据末尾追加一个0x80
        Cipher cbcCipher = Cipher.getInstance("DES/CBC/NoPadding");
        cbcCipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] cbcOut = cbcCipher.doFinal(in);

        byte[] last8Bytes = new byte[8]; //  获取最后的8个字节
        System.arraycopy(cbcOut, cbcOut.length - 8, last8Bytes, 0, 8);

        SecretKey key2 = factory.generateSecret(new DESKeySpec(keyValue, 8)); // 拿密钥的后八个字节作为 key2
        //进行后续解密操作
        Cipher ecbCipher = Cipher.getInstance("DES/ECB/NoPadding");
        ecbCipher.init(Cipher.DECRYPT_MODE, key2);
        byte[] decryptedBytes = ecbCipher.doFinal(last8Bytes);
        Cipher ecbCipher3 = Cipher.getInstance("DES/ECB/NoPadding");
        ecbCipher3.init(Cipher.ENCRYPT_MODE, key);
        return ecbCipher3.doFinal(decryptedBytes);
    }
}
