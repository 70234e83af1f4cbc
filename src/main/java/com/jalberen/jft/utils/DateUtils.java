package com.jalberen.jft.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    public static final String COMPACT_DATETIME_PATTERN = "yyyyMMddHHmmss";
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * A null date gives an empty string.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The time is milliseconds as text; text that is not a number gives an empty string.
     */
    public static String formatTimestamp(String millis, String pattern) {
        try {
            return formatDate(new Date(Long.parseLong(millis)), pattern);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Text that does not match the pattern gives null.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 当前年月，如 202405
     */
    public static String getYearMonth() {
        return formatDate(new Date(), "yyyyMM");
    }
}
