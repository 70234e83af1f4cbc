package com.dorvovan.oaf.card;

/**
 * The reader's answer to a second authorisation: the data with its BCD length.
 */
public class Result0LLVar {
    private final byte[] data;

    public Result0LLVar(byte[] data) { this.data = data; }
}
