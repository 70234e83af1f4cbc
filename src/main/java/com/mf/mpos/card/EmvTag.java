package com.mf.mpos.card;

/**
 * EMV tags that the SDK looks for in a card's IC data.
 */
public enum EmvTag {
    /** Terminal verification results. */
    TAG_95(0x95);

    private final int tag;

    EmvTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
