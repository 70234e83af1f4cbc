/*
 * Converts between byte arrays, hex strings and text. bytesToHex writes two lowercase digits per
 * byte. hexToBytes and hexToString read digit pairs in either case through an uppercase lookup
 * string and drop a trailing odd character. toSpacedHex and hexToString use the platform default
 * charset, while hexToUtf16String decodes as UTF-16BE.
 */
package com.b.a.a.util;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    /**
     * Gives 0–15 only for 0–9 and A–F, which is why callers uppercase first. Any other character
     * gives -1.
     */
    private static byte hexCharToNibble(char c) {
        String lookupStr = "0123456789ABCDEF";
        return (byte) lookupStr.indexOf(c);
    }
    //byte数组转换为十六进制字符串
    public static String bytesToHex(byte[] dataSeq) {
        if (dataSeq == null) {
            return null;
        }
        if (dataSeq.length == 0) {
            return "";
        }
        return bytesToHex(dataSeq, dataSeq.length);
    }
    // 转换为指定长度得hex十六进制字符串
    public static String bytesToHex(byte[] dataSeq,int length){
        int i, bt;
        StringBuilder sb = new StringBuilder("");
        if(dataSeq!=null && length>0){
            if(length>dataSeq.length){
                length=dataSeq.length;
            }
            for (i = 0; i <length; i++) {
                bt = dataSeq[i] & 0xFF;
                if (Integer.toHexString(bt).length() < 2) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(bt));
            }
        }
        return sb.toString();
    }
    //十六进制字符串转换为byte[]
    public static byte[] hexToBytes(String in) {
        if(in==null || in.equals("")){
            return new byte[0];
        }
        String input = in.toUpperCase();
        // Halving drops an odd trailing character: 0a1 yields the single byte 0x0A.
        int i, p, length = input.length() / 2;
        char[] charArray = input.toCharArray();
        byte[] output = new byte[length];
        for (i = 0, p = 0; i < length; i++, p += 2) {
            output[i] = (byte) (((hexCharToNibble(charArray[p])) << 4) | hexCharToNibble(charArray[p + 1]));
        }
        return output;
    }

    //String转换为空格分隔的hex十六进制字符串
    public static String toSpacedHex(String str) {
        char[] hexDigit = "0123456789ABCDEF".toCharArray();
        StringBuilder hexString = new StringBuilder("");
        // ASCII AB becomes 41 42; trim removes the space after the last pair.
        byte[] bytes = str.getBytes();
        for(byte s: bytes){
            int n;
            n = (s & 0xF0) >> 4;
            hexString.append(hexDigit[n]);
            n = s & 0x0F;
            hexString.append(hexDigit[n]);
            hexString.append(' ');
        }
        return hexString.toString().trim();
    }
    //hex16进制字符串 转换为 String
    public static String hexToString(String src){
        String lookupStr = "0123456789ABCDEF";
        char[] charArray = src.toCharArray();
        // Pairs are decoded the same way as in hexToBytes, and the bytes are read back through the
        // platform default charset.
        byte[] bytesArray = new byte[src.length()/2];
        for (int i=0; i<bytesArray.length; ++i) {
            bytesArray[i] = (byte) (0xff & (lookupStr.indexOf(Character.toUpperCase(charArray[i*2]))*16 + lookupStr.indexOf(Character.toUpperCase(charArray[i*2+1]))));
        }

        return new String(bytesArray);
    }
    //hex16进制字符串 转换为 UTF-16BE编码的String
    public static String hexToUtf16String(String src) {
        // src must have even length, because for odd input the last substring runs past the end
        // and throws. For example, 0041 gives the bytes 00 41, which decode to A.
        byte[] bytesArray = new byte[src.length()/2];
        int length = src.length();
        int param;
        String item;
        try {
            for (int i = 0; i < length; i+=2) {
                item = src.substring(i, i + 2);
                param = Integer.parseInt(item, 16);
                bytesArray[i/2] = (byte) param;
            }
            return new String(bytesArray, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }
}
