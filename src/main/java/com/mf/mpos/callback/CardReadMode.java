/*
 * Read modes: magnetic only, IC only, or both together.
 */
package com.mf.mpos.callback;

public enum CardReadMode {
    MAGNETIC_CARD,
    IC_CARD,
    MAGNETIC_IC_CARD
}
