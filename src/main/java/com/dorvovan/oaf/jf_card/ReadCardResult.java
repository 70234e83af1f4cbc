package com.dorvovan.oaf.jf_card;

/**
 * The reader's answer to a card read of the PSAM readers.
 */
public class ReadCardResult {
    private final byte[] data;

    public ReadCardResult(byte[] data) { this.data = data; }
}
