package com.elvotro.prefs;

import com.elvotro.fsk.decode.HexUtil;

/**
 * Byte order helpers for the PCM samples, wave headers and frames.
 */
public class ByteUtils2 {

    public static byte[] hexToBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    public static byte[] intToBytesLittleEndian(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToBytesLittleEndian(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    public static short readShortLittleEndian(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | (data[offset + 1] << 8));
    }

    public static short readShortBigEndian(byte[] data, int offset) {
        return (short) ((data[offset] << 8) | (data[offset + 1] & 0xff));
    }
}
