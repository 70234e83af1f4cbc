/*
 * Hashes hex-encoded input with SHA-256 and returns the digest as lowercase hex, or an empty
 * string if the algorithm is unavailable.
 */
package com.b.a.a.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    /**
     * 将十六进制输入解码后计算SHA-256，结果为64位十六进制字符串
     * @param password
     *               十六进制形式的输入
     * @return 摘要的十六进制字符串，失败时为空串
     */
    public static String sha256Hex(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("sha-256");
            byte[] result = md.digest(HexUtil.hexToBytes(password));
            String ret = "";
            int temp;
            for (byte b : result) {
                // Masking with 0xFF maps negative bytes into 0-255 before formatting, so byte -1
                // becomes 255 and prints as ff.
                temp = b & 0xFF;
                String temstr = Integer.toHexString(temp);
                // Single-digit values get a leading zero, so 0x0A prints as 0a and a successful
                // result is always 64 characters long.
                if (temstr.length() == 1) {
                    temstr = "0" + temstr;
                }
                ret += temstr;
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

}
