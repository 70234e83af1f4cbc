package com.dorvovan.oaf.api.emv;

/**
 * The transaction type, with its EMV code (tag 9C).
 */
public enum TradeTypeEnum {
    CONSUME(0x00);

    private final int code;

    TradeTypeEnum(int code) { this.code = code; }

    public int getCode() { return code; }
}
