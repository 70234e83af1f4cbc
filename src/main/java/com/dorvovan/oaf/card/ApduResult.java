package com.dorvovan.oaf.card;

/**
 * The card's answer to an APDU, as the reader sends it.
 */
public class ApduResult {
    private final byte[] data;

    public ApduResult(byte[] data) { this.data = data; }
}
