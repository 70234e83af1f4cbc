/*
 * Computes MD5 digests shown as uppercase hex, and holds a few mutable static SDK settings.
 * md5(String) encodes the text and md5(byte[]) digests it. toHex then turns each digest byte into
 * a two-character pair through toHexPair, giving 32 characters for the 16-byte digest.
 */
package com.lorritor.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Process-wide mutable settings; sdkVersion starts at 1 and the others start false or empty.
     */
    public static boolean sdkDebug = false;

    public static String sdkToken = "";

    public static String sdkKey = "";

    public static String sdkSecret = "";

    public static String sdkVersion = "1";


    /**
     * 将一个字节转化成十六进制形式的字符串
     */
    public static String toHexPair(byte b) {
        // 首先初始化一个字符数组，用来存放每个16进制字符
        char[] digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // 根据b的高4位得到一个16进制字符
        int high = (b >> 4) & 0xf;
        // b的低四位，通过&1111来获得
        int low = b & 0xf;
        // Example: byte 0xAB is -85 as a signed byte. The right shift keeps the sign, but masking
        // with 0xf still gives 10 for the high nibble and 11 for the low, so the result is AB.
        String result = "";
        result += digit[high];
        result += digit[low];
        return result;
    }

    /**
     * 将字节数组转化成十六进制形式字符串
     */

    public static String toHex(byte[] bytearray) {
        // Appends the pairs in order, so an empty array gives an empty string.
        String result = "";
        for (int i = 0; i < bytearray.length; i++) {
            result += toHexPair(bytearray[i]);
        }
        return result;
    }

    public static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        return toHex(md.digest());
    }

    /**
     * Returns null for null or empty input instead of a digest. The text is encoded with the
     * platform default charset. A missing MD5 algorithm is rethrown as an unchecked exception.
     */
    public static String md5(String str) {
        String result = null;
        if (null != str && !str.isEmpty()) {
            try {
                result = md5(str.getBytes());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

}
