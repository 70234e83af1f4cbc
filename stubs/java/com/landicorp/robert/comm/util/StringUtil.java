package com.landicorp.robert.comm.util;

/**
 * Stand-in for the Landi communication SDK's text helpers (com.landicorp.robert, not in the tree):
 * hex text to bytes and back.
 */
public class StringUtil {
    public static byte[] hexStr2Bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String byte2HexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
