package com.cylalix.audio.driver.core.dovila.util;

/**
 * Hex text of commands and samples for the audio driver's log, and the sample of two bytes.
 */
public class HexUtils {
    /** Folder the debug recordings are saved to. */
    public static String logPath;

    public static String toHex(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < len && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String shortsToHex(short[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            sb.append(String.format("%04X", data[i] & 0xFFFF));
        }
        return sb.toString();
    }

    /** A 16-bit sample from its little-endian bytes. */
    public static short combineBytes(byte low, byte high) {
        return (short) ((high << 8) | (low & 0xFF));
    }
}
