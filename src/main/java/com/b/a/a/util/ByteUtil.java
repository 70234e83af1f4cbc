package com.b.a.a.util;

import java.util.Arrays;

/**
 * Byte-array helpers used by the message builders and parsers: slicing, joining, big-endian
 * integer conversion and the frame checksum.
 */
public class ByteUtil {

    /** length bytes of src from start. */
    public static byte[] subBytes(byte[] src, int start, int length) {
        return Arrays.copyOfRange(src, start, start + length);
    }

    public static byte[] copyRange(byte[] src, int start, int length) {
        return subBytes(src, start, length);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Four bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Big-endian value of the bytes. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /** Big-endian value of the first two bytes. */
    public static short bytesToShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    /** Whether the first n bytes of a and b are equal. */
    public static boolean equalsFirst(byte[] a, byte[] b, int n) {
        if (a.length < n || b.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /** 16-bit sum of all bytes, two bytes most significant first. */
    public static byte[] checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return new byte[]{(byte) (sum >>> 8), (byte) sum};
    }

    public static byte[] computeChecksum(byte[] data) {
        return checksum(data);
    }
}
