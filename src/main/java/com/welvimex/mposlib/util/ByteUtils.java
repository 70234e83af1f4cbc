package com.welvimex.mposlib.util;

/**
 * Hex and checksum helpers of the packet frames.
 */
public class ByteUtils {

    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Two hex digits a byte; "0014" gives 0x00 0x14. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** XOR of data[start] up to, not including, data[end]. */
    public static byte calcChecksum(byte[] data, int start, int end) {
        byte sum = 0;
        for (int i = start; i < end; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
