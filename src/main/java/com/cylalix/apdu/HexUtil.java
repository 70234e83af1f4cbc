package com.cylalix.apdu;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex text and byte conversions of the reader SDK, and its DES: a 16-hex key is single DES, a
 * 32- or 48-hex key triple DES, both ECB without padding.
 */
public class HexUtil {
    private static final String DIGITS = "0123456789ABCDEF";

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS.charAt((b >> 4) & 0x0F)).append(DIGITS.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    /** Each character's code as two hex digits: "00" gives "3030". */
    public static String toHexAscii(String text) {
        return bytesToHex(text.getBytes());
    }

    public static String stringToHex(String text) {
        return bytesToHex(text.getBytes());
    }

    /** The characters whose codes the hex gives: "3132" gives "12". */
    public static String hexToString(String hex) {
        return new String(hexToBytes(hex));
    }

    /** value in hex, zero-padded on the left to width characters. */
    public static String intToHex(int value, int width) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Pads with "00" on the right to whole 8-byte blocks. */
    public static String padZeros(String hex) {
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() % 16 != 0) {
            sb.append("00");
        }
        return sb.toString();
    }

    /** Every bit inverted: "0F" gives "F0". */
    public static String complement(String hex) {
        byte[] bytes = hexToBytes(hex);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ~bytes[i];
        }
        return bytesToHex(bytes);
    }

    /** mode 0 encrypts, any other mode decrypts. */
    public static String encrypt(String keyHex, String dataHex, int mode) {
        try {
            byte[] key = hexToBytes(keyHex);
            String algorithm = key.length == 8 ? "DES" : "DESede";
            if (key.length == 16) {
                byte[] k3 = new byte[24];
                System.arraycopy(key, 0, k3, 0, 16);
                System.arraycopy(key, 0, k3, 16, 8);
                key = k3;
            }
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return bytesToHex(cipher.doFinal(hexToBytes(dataHex)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
