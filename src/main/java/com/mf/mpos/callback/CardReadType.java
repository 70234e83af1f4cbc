/*
 * Card interface kinds: magnetic stripe, IC, or RF card.
 */
package com.mf.mpos.callback;

public enum CardReadType {
    MAGNETIC_CARD,
    IC_CARD,
    RF_CARD
}
