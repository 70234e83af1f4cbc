package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): how a swipe went.
 */
public enum CardResultType {
    SWIPE_CARD_SUCCESS, SWIPE_CARD_FAILED
}
