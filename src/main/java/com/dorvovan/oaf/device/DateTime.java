package com.dorvovan.oaf.device;

/**
 * The reader's clock: date and time, 14 ASCII digits.
 */
public class DateTime {
    private final byte[] data;

    public DateTime(byte[] data) { this.data = data; }
}
