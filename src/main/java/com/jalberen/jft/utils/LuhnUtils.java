/*
 * Validates bank card numbers with the Luhn checksum. isValidCardNumber accepts only 15 to 19
 * characters, asks luhnCheckDigit for the check digit of everything except the last character, and
 * compares that digit with the last one.
 */
package com.jalberen.jft.utils;

/**
 * Luhn算法
 * 从右往左隔位乘2，各位数字相加，所得的和能被10整除的就是通过算法的。
 * 用于校验银行卡号
 */

public class LuhnUtils {

    /**
     * 判断银行卡号是否符合luhn算法
     */
    public static boolean isValidCardNumber(String cardNumber) {
        boolean valid = false;
        // Any length outside 15 to 19 returns false without running the checksum.
        if (cardNumber.length() >= 15 && cardNumber.length() <= 19) {
            String digit = cardNumber.substring(0, cardNumber.length() - 1);
            char c = luhnCheckDigit(digit);
            if (c == 'N') {
                return false;
            }
            valid = cardNumber.charAt(cardNumber.length() - 1) == c ? true : false;
        }
        return valid;
    }

    /**
     * 获得luhn结尾数字，输入非法时返回'N'
     */
    public static char luhnCheckDigit(String str) {

        // Null, blank, or any non-digit character gives the marker 'N', which isValidCardNumber
        // turns into false.
        if (str == null || str.trim().length() == 0 || !str.matches("\\d+")) {
            return 'N';
        }
        char[] digits = str.trim().toCharArray();

        int sum = 0;
        for (int i = digits.length - 1, pos = 0; i >= 0; i--, pos++) {
            // 拆分字符
            int digit = digits[i] - 48;
            // pos counts from the rightmost payload digit; that digit is doubled because the check
            // digit will sit to its right. A doubled value above 9 has its two digits added, e.g.
            // 7 → 14 → 1 + 4 = 5.
            if (pos % 2 == 0) {
                int c = digit * 2;
                int t = c / 10;
                int sc = c % 10;
                digit = t + sc;
            }
            // 算总和
            sum += digit;
        }
        // The check digit is (10 - sum % 10) % 10: a sum of 67 gives 3, and a sum of 70 gives 0
        // through the early return.
        int complement = sum % 10;
        if (complement == 0) {
            return '0';
        }

        return (char) ((10 - complement) + 48);

    }
}
