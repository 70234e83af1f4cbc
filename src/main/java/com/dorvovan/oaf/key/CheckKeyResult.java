package com.dorvovan.oaf.key;

/**
 * The reader's answer to a key check: the value of the key pressed.
 */
public class CheckKeyResult {
    private final byte[] data;

    public CheckKeyResult(byte[] data) { this.data = data; }
}
