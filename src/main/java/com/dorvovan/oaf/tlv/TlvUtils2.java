/*
 * Looks up one tag in a hex-encoded TLV string by walking the fields in order, and returns the
 * first match's tag, length and value text, or an empty string when the tag is absent.
 * normalizeTlv is a separate string helper.
 */
package com.dorvovan.oaf.tlv;

import android.text.TextUtils;

public class TlvUtils2 {

    /**
     * Null or empty input gives ""; otherwise the text is lowercased and each 'd' becomes '='.
     */
    public static String normalizeTlv(String in) {
        if (TextUtils.isEmpty(in))
            return "";
        return in.toLowerCase().replace('d', '=');
    }

    public static String findTlvField(String tlv, String tag) {
        // Each byte takes two hex characters, so an odd length is rejected up front.
        if ((tlv == null) || (tlv.length() % 2 != 0)) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        int i = 0;
        try {
            while (i < tlv.length()) {

                /*
                 * Tag
                 */
                int offset = i;
                String currentTag = tlv.substring(offset, offset += 2);
                char firstByte = (char) Integer.parseInt(currentTag, 16);
                // If the low five bits of the first tag byte are all set, the tag takes two bytes,
                // so "9f26" is read as one tag; only one extra byte is ever read.
                if ((firstByte & 0x1f) == 0x1f) {
                    // multi byte tag
                    currentTag += tlv.substring(offset, offset += 2);
                }

                /*
                 * Length
                 */
                String currentLengthStr = tlv.substring(offset, offset += 2);
                int currentLength = Integer.parseInt(currentLengthStr, 16);

                // A length byte above 0x80 gives the count of length bytes that follow. For
                // example, "82" followed by "0100" means 256 bytes, and the returned field then
                // holds "0100" as its length text, without the "82".
                if (currentLength > 128) {
                    // multi byte length
                    int nBytesLength = currentLength - 128;
                    currentLengthStr = tlv.substring(offset, offset += nBytesLength * 2);
                    currentLength = Integer.parseInt(currentLengthStr, 16);
                }

                /*
                 * Value
                 */
                String currentValue = tlv.substring(offset, offset += (currentLength * 2));

                // The comparison ignores case, so "9F26" matches "9f26"; the first matching field
                // is returned.
                if (tag.equalsIgnoreCase(currentTag)) {
                    return currentTag + currentLengthStr + currentValue;
                }

                i = offset;
            }
        } catch (NumberFormatException nfe) {
            // Malformed hex, or a field running past the end of the string, is rethrown as a
            // RuntimeException that keeps the cause.
            throw new RuntimeException("Error parsing number", nfe);
        } catch (IndexOutOfBoundsException ioobe) {
            throw new RuntimeException("Error processing field", ioobe);
        }
        // tag not found
        return "";
    }
}
