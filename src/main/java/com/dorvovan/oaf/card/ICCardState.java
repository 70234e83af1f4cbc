package com.dorvovan.oaf.card;

/**
 * The reader's answer to an IC card state query.
 */
public class ICCardState {
    private final byte[] data;

    public ICCardState(byte[] data) { this.data = data; }
}
