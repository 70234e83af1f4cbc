package com.dorvovan.oaf.api.cardReader;

/**
 * The cards a search waits for, as the reader's card-type mask (1 magnetic, 2 IC, 4 contactless).
 */
public enum CardReaderTypeEnum {
    WAIT_MAG_IC_RF_CARD(0x07);

    private final int mask;

    CardReaderTypeEnum(int mask) { this.mask = mask; }

    public int getMask() { return mask; }
}
