package com.dorvovan.oaf.card;

/**
 * The reader's answer to a MAC calculation.
 */
public class ResultCalculationMAC {
    private final byte[] data;

    public ResultCalculationMAC(byte[] data) { this.data = data; }
}
