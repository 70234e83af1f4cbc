/*
 * Static null-tolerant helpers for checking strings, comparing them and searching int arrays.
 */
package com.quanoto.sdk.util;

public class TextUtils {
    private static String printableChars;
    private static String reversedPrintableChars;

    static {
        // The loop covers code points 33 to 126, the printable ASCII range without the space, and
        // a reversed copy is kept afterwards.
        for (int i = 33; i < 127; i++) {
            printableChars += Character.toChars(i)[0];
        }
        reversedPrintableChars = new StringBuilder(printableChars).reverse().toString();
    }

    public static boolean isValid(String str) {
        // Whitespace-only text and the word "null" with or without surrounding spaces, for example
        // " null ", count as invalid.
        if (str == null || "".equals(str.trim()) || "null".equals(str.trim())) {
            return false;
        }
        return true;
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls compare as equal, and a null never equals a non-null string.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String trimOrEmpty(String str) {
        // Unlike isValid, only an exact "null" maps to empty here, so " null " trims to "null"
        // rather than to "".
        if (str == null || str.equals("null")) {
            return "";
        } else {
            return str.trim();
        }
    }
}
