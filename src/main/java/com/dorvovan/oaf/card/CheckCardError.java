package com.dorvovan.oaf.card;

/**
 * A card check that gave no card: the reader's code (0x31 timeout, 0x00, 0x10 and 0x11 a read
 * still going on or a card inserted).
 */
public class CheckCardError {
    private final byte code;

    public CheckCardError(byte code) { this.code = code; }

    public byte getCode() { return code; }
}
