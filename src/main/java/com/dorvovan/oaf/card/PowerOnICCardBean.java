package com.dorvovan.oaf.card;

/**
 * The reader's answer to an IC card power-on.
 */
public class PowerOnICCardBean {
    private final byte[] data;

    public PowerOnICCardBean(byte[] data) { this.data = data; }
}
