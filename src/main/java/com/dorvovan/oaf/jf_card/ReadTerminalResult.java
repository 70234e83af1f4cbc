package com.dorvovan.oaf.jf_card;

/**
 * The reader's answer to a terminal type query.
 */
public class ReadTerminalResult {
    private final byte[] data;

    public ReadTerminalResult(byte[] data) { this.data = data; }
}
