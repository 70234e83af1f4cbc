package com.dorvovan.oaf.peripheral;

/**
 * The reader's answer to a PIN entry.
 */
public class ResultInputPIN {
    private final byte[] data;

    public ResultInputPIN(byte[] data) { this.data = data; }
}
