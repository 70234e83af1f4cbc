package com.dorvovan.oaf.jf_card;

/**
 * The reader's answer to an IC data encryption with its PSAM card.
 */
public class EncryptIcDataResult {
    private final byte[] data;

    public EncryptIcDataResult(byte[] data) { this.data = data; }
}
