package com.dorvovan.oaf.peripheral;

/**
 * The reader's answer to an amount entry.
 */
public class ResultInputAmount {
    private final byte[] data;

    public ResultInputAmount(byte[] data) { this.data = data; }
}
