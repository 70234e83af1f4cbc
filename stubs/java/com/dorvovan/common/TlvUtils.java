package com.dorvovan.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XGD SDK's BER-TLV helpers (com.dorvovan.common, not in the tree).
 */
public class TlvUtils {

    /** The values (hex) of every element of the hex TLV text whose tag is tag, in any letter case. */
    public static List<String> decodingTLV(String tlv, String tag) {
        List<String> values = new ArrayList<>();
        int i = 0;
        while (i + 4 <= tlv.length()) {
            int tagEnd = i + 2;
            if ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                while ((Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                    tagEnd += 2;
                }
                tagEnd += 2;
            }
            int length = Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16);
            int valueStart = tagEnd + 2;
            if (length > 0x80) {
                int count = length - 0x80;
                length = Integer.parseInt(tlv.substring(valueStart, valueStart + 2 * count), 16);
                valueStart += 2 * count;
            }
            int valueEnd = Math.min(tlv.length(), valueStart + 2 * length);
            if (tlv.substring(i, tagEnd).equalsIgnoreCase(tag)) {
                values.add(tlv.substring(valueStart, valueEnd));
            }
            i = valueEnd;
        }
        return values;
    }

    /** Appends tag, BER length and value to buffer. */
    public static void getTLVData(AutoIncreaseBuffer buffer, String tag, byte[] value) {
        buffer.write(ByteUtils.hexString2ByteArray(tag));
        if (value.length > 0xFF) {
            buffer.write(new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length});
        } else if (value.length > 0x7F) {
            buffer.write(new byte[]{(byte) 0x81, (byte) value.length});
        } else {
            buffer.write(new byte[]{(byte) value.length});
        }
        buffer.write(value);
    }
}
