package com.jalberen.jft.utils;

import java.util.regex.Pattern;

/**
 * 输入校验与版本号
 */
public class DeviceInfo {

    /**
     * The same characters that CommonUtils.addSpecialCharFilter keeps out of input fields.
     */
    private static final Pattern SPECIAL_CHARS =
            Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\\-——+|{}【】‘；：”“’。，、？]");

    public static boolean isLegalInput(String input) {
        return input != null && !SPECIAL_CHARS.matcher(input).find();
    }

    public static String getVersion() {
        return DeviceInfo2.getVersionName();
    }
}
