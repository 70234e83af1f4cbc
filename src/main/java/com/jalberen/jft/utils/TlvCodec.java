/*
 * Locates one tag-length-value record inside hex or byte data and returns its value, optionally
 * re-wrapped with a length byte, and builds such records from a tag and a value. The string method
 * converts hex to bytes, extractTaggedWithMode picks the output shape, and extractTagged does the
 * scan, in which every record has a single unsigned length byte. No state is shared between calls.
 */
package com.jalberen.jft.utils;

import android.text.TextUtils;

public class TlvCodec {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_LENGTH_PREFIX = 1;
    public static final int MODE_LENGTH_SUFFIX = 2;

    /**
     * Either input being empty yields "" without decoding anything.
     */
    public static final String extractTaggedString(String tlvData, String tag, int mode) {
        return TextUtils.isEmpty(tlvData) || TextUtils.isEmpty(tag)
                ? ""
                : CommonUtils.bytesToHexString(
                        extractTaggedWithMode(
                                CommonUtils.hexToBytes(tlvData), CommonUtils.hexToBytes(tag), mode));
    }

    public static final byte[] extractTaggedWithMode(byte[] srcData, byte[] tag, int mode) {
        byte b[] = new byte[0];
        // A null source is returned as null and an empty one as itself, so neither reaches the
        // scan.
        if (srcData == null || srcData.length == 0) {
            return srcData;
        } else if (mode == MODE_PLAIN) {
            return extractTagged(srcData, tag);
        }
        byte[] v = extractTagged(srcData, tag);
        // The source is non-empty here, so null only comes from a null or empty tag.
        if (v == null) {
            return null;
        }
        // The value's length is stored in one byte, so lengths above 127 come out negative when
        // read back as signed.
        if (mode == MODE_LENGTH_PREFIX) {
            b = new byte[(v == null ? 0 : v.length) + 1];
            b[0] = (byte) (v == null ? 0 : v.length);
            System.arraycopy(v, 0, b, 1, v == null ? 0 : v.length);
        }
        // Rebuilds a complete record: tag bytes, then the length byte, then the value.
        if (mode == MODE_LENGTH_SUFFIX) {
            b = new byte[tag.length + 1 + (v == null ? 0 : v.length)];
            System.arraycopy(tag, 0, b, 0, tag.length);
            b[tag.length] = (byte) (v == null ? 0 : v.length);
            System.arraycopy(v, 0, b, tag.length + 1, v == null ? 0 : v.length);
        }
        // Any mode other than the three constants falls through to the empty array.
        return b;
    }

    private static byte[] extractTagged(byte[] srcData, byte[] tag) {
        if (srcData == null || srcData.length <= 0) {
            return null;
        }
        if (tag == null || tag.length <= 0) {
            return null;
        }

        byte[] back_value = null;
        int index = 0;
        // Scanning stops two bytes before the end, so a record must begin early enough to hold a
        // tag byte and a length byte.
        while (index < srcData.length - 1 - 1) {
            int cur_index = Math.abs(index);
            // A first byte whose low five bits are all set marks a two-byte tag, unless the wanted
            // tag starts with 0xBF.
            if ((srcData[cur_index] & 0x1F) == 0x1F && tag[0] != (byte) 0xBF) {
                // two-byte tag: the length byte follows both tag bytes
                int temp_length = index + 2;
                int current_length = CommonUtils.toUnsignedInt(srcData[temp_length]);
                if (tag.length < 2) {
                    // Skips two tag bytes, one length byte and the value.
                    index += current_length + 2 + 1;
                    continue;
                }
                if (srcData[cur_index] != tag[0] || srcData[cur_index + 1] != tag[1]) {
                    index += current_length + 2 + 1;
                    continue;
                }
                if (srcData.length >= temp_length + 1 + current_length) {
                    back_value = new byte[current_length];
                    for (int i = 0; i < current_length; i++) {
                        back_value[i] = srcData[temp_length + 1 + i];
                    }
                }
                break;
            } else if (tag.length == 2) {
                index += CommonUtils.toUnsignedInt(srcData[cur_index + 1]) + 2;
                continue;
            } else if (srcData[cur_index] != tag[0]) {
                index += CommonUtils.toUnsignedInt(srcData[cur_index + 1]) + 2;
                continue;
            }

            // For src 5A 02 11 22 and tag 5A, the length is 2, and since 4 >= 0+1+1+2 the value 11
            // 22 is copied.
            int current_length = CommonUtils.toUnsignedInt(srcData[cur_index + 1]);
            if (srcData.length >= cur_index + 1 + 1 + current_length) {
                back_value = new byte[current_length];
                for (int i = 0; i < current_length; i++) {
                    back_value[i] = srcData[cur_index + 1 + 1 + i];
                }
            }
            break;
        }
        // Not found and truncated records both give an empty array, never null.
        return back_value == null ? new byte[0] : back_value;
    }

    /**
     * Builds tag + length byte (hex) + value; returns null when the value length
     * is odd or its byte count is not between 1 and 254.
     */
    public static String appendLengthField(String tag, String src, int mode) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        int length = 0;
        // In length-prefix mode src is taken as hex already, so the byte count is half its
        // character count.
        if (mode == MODE_LENGTH_PREFIX) {
            length = src.length();
        } else if (mode == MODE_LENGTH_SUFFIX) {
            // In length-suffix mode src is text, encoded with the platform default charset and
            // then hex-encoded.
            src = CommonUtils.bytesToHexString(src.getBytes());
            length = src.length();
        }
        // Any other mode leaves length at 0, so the result is null.
        if (length % 2 == 0) {
            if (length / 2 < 0xFF && length / 2 > 0) {
                return tag + CommonUtils.byteToHex(length / 2) + src;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
