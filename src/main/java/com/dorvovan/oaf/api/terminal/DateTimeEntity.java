package com.dorvovan.oaf.api.terminal;

import com.dorvovan.common.ByteUtils;

/**
 * The reader's clock: date (yyyyMMdd) and time (HHmmss), 14 ASCII digits in the reader's answer.
 */
public class DateTimeEntity {
    private final String date;
    private final String time;

    public DateTimeEntity(String date, String time) {
        this.date = date;
        this.time = time;
    }

    public DateTimeEntity(byte[] data) {
        String text = ByteUtils.asciiByteArray2String(data);
        date = text.length() >= 8 ? text.substring(0, 8) : "";
        time = text.length() >= 14 ? text.substring(8, 14) : "";
    }

    public String getDate() { return date; }

    public String getTime() { return time; }
}
