package com.dorvovan.common;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the XGD SDK's byte helpers (com.dorvovan.common, not in the tree): hex text (lower
 * case), BCD lengths, big-endian numbers and ASCII text.
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String byteArray2HexString(byte[] data) {
        return data == null ? "" : getHexString(data, 0, data.length);
    }

    /** Hex of data[start..end), end not included. */
    public static String getHexString(byte[] data, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : " ").append(getHexString(data, i, i + 1));
        }
        return sb.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Decimal digits packed two to a byte, at least two bytes: 1234 gives 12 34, 6 gives 00 06. */
    public static byte[] int2BCDByteArray(int value) {
        StringBuilder digits = new StringBuilder(String.valueOf(value));
        while (digits.length() < 4 || digits.length() % 2 != 0) {
            digits.insert(0, '0');
        }
        return hexString2ByteArray(digits.toString());
    }

    /** The number in two BCD bytes; -1 when a nibble is not a decimal digit. */
    public static int bcdByteArray2Int(byte high, byte low) {
        int value = 0;
        for (byte b : new byte[]{high, low}) {
            int hi = (b >> 4) & 0x0F;
            int lo = b & 0x0F;
            if (hi > 9 || lo > 9) {
                return -1;
            }
            value = value * 100 + hi * 10 + lo;
        }
        return value;
    }

    public static int byte2int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static byte[] short2ByteArrayHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2ByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] string2ASCIIByteArray(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** ASCII text, up to the first zero byte. */
    public static String asciiByteArray2String(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    public static byte[] combineBytes(byte[] first, byte[] second) {
        byte[] a = first == null ? new byte[0] : first;
        byte[] b = second == null ? new byte[0] : second;
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The first eight bytes of a and b, XORed. */
    public static byte[] xor8(byte[] a, byte[] b) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }
}
