package com.dorvovan.oaf.card;

/**
 * The reader's answer to a PBOC start or a PIN write.
 */
public class ResultVar {
    private final byte[] data;

    public ResultVar(byte[] data) { this.data = data; }
}
