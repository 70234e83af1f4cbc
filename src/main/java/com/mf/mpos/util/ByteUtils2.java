package com.mf.mpos.util;

import com.mf.mpos.card.TlvEntry;

/**
 * Hex, padding, copy and BER-TLV helpers of the SDK's requests and responses. A mode of 0 works
 * from the left, any other from the right.
 */
public class ByteUtils2 {

    public static String pad(String text, String fill, int length, int mode) {
        StringBuilder padding = new StringBuilder();
        while (text.length() + padding.length() < length) {
            padding.append(fill);
        }
        return mode == 0 ? padding + text : text + padding;
    }

    /** count hex digits from start; an odd count gets a '0' on the side that mode names. */
    public static byte[] hexToBytes(String hex, int start, int count, int mode) {
        String digits = hex.substring(start, start + count);
        if (digits.length() % 2 != 0) {
            digits = mode == 0 ? "0" + digits : digits + "0";
        }
        return ByteUtil.hexToBytes(digits);
    }

    /** The first (mode 0) or last digitCount hex digits of data. */
    public static String bytesToHex(byte[] data, int digitCount, int mode) {
        String hex = ByteUtil.bytesToHex(data, data.length);
        return mode == 0 ? hex.substring(0, digitCount) : hex.substring(hex.length() - digitCount);
    }

    public static String toHexString(byte[] data) {
        return data == null ? "" : ByteUtil.bytesToHex(data, data.length);
    }

    /** Like memcmp: 0 when the first count bytes are equal. */
    public static int compareBytes(byte[] a, byte[] b, int count) {
        for (int i = 0; i < count; i++) {
            if (a[i] != b[i]) {
                return (a[i] & 0xFF) - (b[i] & 0xFF);
            }
        }
        return 0;
    }

    /** Like memcpy: the destination comes first. */
    public static void copyBytes(byte[] dest, int destOffset, byte[] src, int srcOffset, int count) {
        System.arraycopy(src, srcOffset, dest, destOffset, count);
    }

    /** Reads the tag at offset into entry.tag; returns its byte count, or -1 past the end. */
    public static int parseTag(TlvEntry entry, byte[] buf, int offset) {
        int pos = offset;
        if (pos >= buf.length) {
            return -1;
        }
        int tag = buf[pos++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            do {
                if (pos >= buf.length) {
                    return -1;
                }
                tag = (tag << 8) | (buf[pos] & 0xFF);
            } while ((buf[pos++] & 0x80) != 0);
        }
        entry.tag = tag;
        return pos - offset;
    }

    /**
     * Reads the length at offset into entry.length and the value after it into entry.value;
     * returns the length's byte count, or -1 when the length or value runs past the end.
     */
    public static int parseLength(TlvEntry entry, byte[] buf, int offset) {
        if (offset >= buf.length) {
            return -1;
        }
        int pos = offset;
        int length = buf[pos++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3 || pos + count > buf.length) {
                return -1;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (buf[pos++] & 0xFF);
            }
        }
        if (pos + length > buf.length) {
            return -1;
        }
        entry.length = length;
        entry.value = new byte[length];
        System.arraycopy(buf, pos, entry.value, 0, length);
        return pos - offset;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
