package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the card slots to open.
 */
public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}
