package com.dorvovan.oaf.api.emv;

/**
 * The issuer's online answer (TLV) that the card is to be given in the second authorisation.
 */
public class EmvOnlineEntity {
    private final byte[] tlvData;

    public EmvOnlineEntity(byte[] tlvData) { this.tlvData = tlvData; }

    public byte[] getTLVData() { return tlvData; }
}
