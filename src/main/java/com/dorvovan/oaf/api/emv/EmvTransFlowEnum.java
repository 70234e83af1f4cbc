package com.dorvovan.oaf.api.emv;

/**
 * How much of the EMV flow the reader runs, with the reader's code for it.
 */
public enum EmvTransFlowEnum {
    FULL(0x01);

    private final int code;

    EmvTransFlowEnum(int code) { this.code = code; }

    public int getCode() { return code; }
}
