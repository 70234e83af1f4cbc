/*
 * Static helpers for parsing and formatting dates, checking and parsing strings, and converting
 * between text and hex. The date helpers share two static formatters that use the default locale
 * and time zone. parseDateTime turns a text timestamp into a Date, or null. formatRelativeTime and
 * isToday build on it and compare calendar days as yyyy-MM-dd strings. The number parse helpers
 * return a default value (zero or the caller's value) for unparseable text instead of throwing.
 */
package com.torrofen.devicelibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用数据和时间工具类.
 */
public class DataUtils {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only layout: two instants count as the same day when both format to the same string here
     * in the default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /***
     * 将字符格式数据转化为日期
     */
    public static Date parseDateTime(String timeStr) {
        // Stays null when the text does not fit DATE_TIME_FORMAT; formatRelativeTime turns that
        // into Unknown and isToday into false.
        Date date = null;
        try {
            date = DATE_TIME_FORMAT.parse(timeStr);
        } catch (ParseException ignore) {
            // we shouldn't be concerned if an unparseable time.
            // return null from this function.
        }
        return date;
    }

    public static String currentTimeStamp() {
        // Gives a 12-digit compact stamp, from a two-digit year down to seconds; Locale.US keeps
        // the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * Format date string to 多久以前
     */
    public static String formatRelativeTime(String timeStr) {
        Date date = parseDateTime(timeStr);
        if (date == null)
            return "Unknown";

        String result = "";
        Calendar currentCal = Calendar.getInstance();
        String currentDate = DATE_FORMAT.format(currentCal.getTime());
        String msgDate = DATE_FORMAT.format(date);

        // On the same local day it reports the hours elapsed, or the minutes when under an hour,
        // floored at 1; e.g. 90 minutes ago gives diff 1 and 1小时前, and 30 seconds ago gives 0
        // minutes, raised to 1分钟前.
        if (currentDate.equals(msgDate)) { // 是同一天
            long diff = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60);
            if (diff == 0)
                result = Math.max((currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60), 1) + "分钟前";
            else
                result = diff + "小时前";
        } else {
            // Whole days since the epoch are counted in UTC, not local time, so dayCounts can be 0
            // even though the local dates differ; the hour and minute branch is repeated below for
            // that case.
            long date1 = ((currentCal.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            long date2 = (date.getTime() / (24 * 60 * 60 * 1000));
            long dayCounts = date1 - date2;
            if (dayCounts == 0) {
                long diff = (currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60);
                if (diff == 0)
                    result = Math.max((currentCal.getTimeInMillis() - date.getTime()) / (1000 * 60), 1) + "分钟前";
                else
                    result = diff + "小时前";
            } else if (dayCounts == 1)
                result = "昨天";
            else if (dayCounts == 2)
                result = "前天";
            else if (dayCounts > 2 && dayCounts <= 10)
                result = dayCounts + "天前";
            else if (dayCounts > 10)
                result = DATE_FORMAT.format(date);
        }
        return result;
    }

    /**
     * 判断是否是今天.
     */
    public static boolean isToday(String timeStr) {
        Date date = parseDateTime(timeStr);
        Date today = new Date();
        // Unparseable text yields false because the null check comes before the formatted days are
        // compared.
        return (date != null && DATE_FORMAT.format(today).equals(DATE_FORMAT.format(date)));
    }

    /**
     * Only space, tab, CR and LF count as blank; any other character, including other Unicode
     * whitespace, makes the string non-blank.
     */
    public static boolean isBlank(final String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) { // every char is whitespace
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
    /**
     * 判断是否为常见的邮箱.
     */
    public static boolean isValidEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /***
     * 安全的解析整型值
     */
    public static int parseIntOrDefault(String number, int safeValue) {
        int ret = safeValue;
        try {
            // Null, empty, space-padded or out-of-range text throws inside parseInt, which leaves
            // ret at safeValue.
            ret = Integer.parseInt(number);
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static int parseIntOrZero(Object o) {
        if (o == null) return 0;
        // Goes through toString, so an Integer or a numeric String both parse, while a Double
        // whose text is 3.0 falls back to 0.
        return parseIntOrDefault(o.toString(), 0);
    }

    /***
     * 安全的解析长整型数
     */
    public static long parseLongOrZero(String number) {
        long ret = 0;
        try {
            // Null, blank or non-numeric text leaves ret at 0.
            ret = Long.parseLong(number);
        } catch (Exception ignore) {
        }

        return ret;
    }

    /***
     * 安全的解析bool值
     */
    public static boolean parseBooleanSafe(String bool) {
        try {
            // Returns true only for the text true in any letter case, and false for anything else,
            // including null.
            return Boolean.parseBoolean(bool);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Splits the first 16 characters into four groups of four, each followed by a space, then
     * appends the rest without spaces; e.g. 1234567890123456789 becomes 1234 5678 9012 3456 789.
     * Each group below index 16 needs a full four characters for substring.
     */
    public static String formatWithSpaces(String str) {
        if (str == null) return null;
        String tmp = "";
        for (int i = 0; i < str.length(); i += 4) {
            if (i < 16) tmp += str.substring(i, i + 4) + " ";
            else {
                tmp += str.substring(i, str.length());
            }
        }
        return tmp;
    }

    /**
     * Appends each char code in lowercase hex with no zero padding, so A adds 41 but a newline
     * adds only a, and chars above 0xFF add three or four digits.
     */
    public static String stringToHex(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    /**
     * 将16进制字符串转换为ASCII字符串
     * 先将16进制字符串处理成Int数组
     *
     * @param hexStr 待转换的16进制字符串
     * @return ASCII字符串
     */
    public static String hexToString(String hexStr) {
        StringBuilder ret = new StringBuilder();
        StringBuilder hexDecimalStr = new StringBuilder();
        // Reads two hex digits at a time and casts each value to a char, e.g. 4142 gives AB; the
        // length - 1 bound skips a trailing odd digit, and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < hexStr.length() - 1; i += 2) {
            int result = Integer.parseInt(hexStr.substring(i, i + 2), 16);
            ret.append((char) result);
            hexDecimalStr.append(result);
        }
        return ret.toString();
    }
}
