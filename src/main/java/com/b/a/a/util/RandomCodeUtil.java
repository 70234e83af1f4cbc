/*
 * Builds random strings from fixed character sets; randomHexString draws each character uniformly
 * from HEX_CHARS using java.util.Random.
 */
package com.b.a.a.util;

import java.util.Random;

/**
 * 随机字符串生成<br/>
 * 提供若干字符表：字母数字、十六进制、小写字母数字、数字<br/>
 */
public final class RandomCodeUtil {
    /**
     * 十六进制字符（不含0）
     */
    public final static String HEX_CHARS = "123456789ABCDEF";
    /**
     * 小写字母数字混合体：不含0
     */
    public static final String LOWERCASE_ALPHANUMERIC_CHARS = "123456789abcdefghijkllmnopqrstuvwxyz";
    /**
     * 字母数字混合体
     */
    public final static String ALPHANUMERIC_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * 数字字符串
     */
    public final static String DIGIT_CHARS = "0123456789";

    /**
     * 生成十六进制数随机字符串
     * 
     * @param length
     *               目标字符串长度
     * @return 随机字符串
     */
    public static String randomHexString(int length) {
        StringBuilder sb = new StringBuilder();
        // A new Random is created on each call, so no generator is shared between calls.
        Random random = new Random();
        // A length of 0 or less yields an empty string. Since HEX_CHARS has no '0', a length of 4
        // gives four characters drawn from 1-9 and A-F.
        for (int i = 0; i < length; i++) {
            sb.append(HEX_CHARS.charAt(random.nextInt(HEX_CHARS.length())));
        }
        return sb.toString();
    }

}
