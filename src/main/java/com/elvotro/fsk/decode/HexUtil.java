package com.elvotro.fsk.decode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hex, binary and date text helpers for the elvotro frames and decoders.
 */
public class HexUtil {

    public static String bytesToHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(toHex(data[i]));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data, int offset, int length) {
        return bytesToHex(data, offset, length);
    }

    /** Two upper-case hex digits. */
    public static String toHex(byte b) {
        return String.format("%02X", b & 0xff);
    }

    /** The value as one byte in two hex digits, e.g. a TLV length. */
    public static String intToHex(int value) {
        return toHex((byte) value);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xff;
    }

    /** Eight binary digits, most significant first. */
    public static String toBinaryString(byte b) {
        String bits = Integer.toBinaryString(b & 0xff);
        return "00000000".substring(bits.length()) + bits;
    }

    public static String byteToBinary(byte b) {
        return toBinaryString(b);
    }

    public static boolean isAscii(char c) {
        return c < 0x80;
    }

    /** Zero-padded to a whole number of 8-byte blocks. */
    public static byte[] padToBlock(byte[] data) {
        byte[] out = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }

    /** XOR of the data's 8-byte blocks, zero-padded. */
    public static byte[] calcMac(byte[] data) {
        byte[] padded = padToBlock(data);
        byte[] mac = new byte[8];
        for (int i = 0; i < padded.length; i++) {
            mac[i % 8] ^= padded[i];
        }
        return mac;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyyMMdd");
    }

    /** Now as HHmmss. */
    public static String getCurrentTime() {
        return formatDate(new Date(), "HHmmss");
    }

    public static String currentDate() {
        return getCurrentDate();
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    public static String getDateHex() {
        return getCurrentDate();
    }

    public static String getTimeHex() {
        return getCurrentTime();
    }
}
