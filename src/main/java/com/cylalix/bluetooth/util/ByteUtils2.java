package com.cylalix.bluetooth.util;

/**
 * Hex text of the first len bytes of a buffer, for the reader's frames and logs.
 */
public class ByteUtils2 {

    /** Lower-case hex of the first len bytes; null when there are none. */
    public static String toHexString(byte[] data, int len) {
        if (data == null || len <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return toHexString(data, data.length);
    }

    public static String toHex(byte[] data, int len) {
        return toHexString(data, len);
    }

    /** Upper-case hex of the first len bytes; "" when there are none. */
    public static String bytesToHex(byte[] data, int len) {
        String hex = toHexString(data, len);
        return hex == null ? "" : hex.toUpperCase();
    }

    /** The first len bytes, as a new array. */
    public static byte[] trimTo(byte[] data, int len) {
        byte[] out = new byte[len];
        System.arraycopy(data, 0, out, 0, len);
        return out;
    }
}
