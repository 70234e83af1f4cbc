package com.newland.mtype;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the reader's modules.
 */
public enum ModuleType {
    COMMON_PININPUT, COMMON_SWIPER, COMMON_CARDREADER, COMMON_EMV, COMMON_QPBOC, COMMON_ICCARD, COMMON_NCCARD, COMMON_RFCARD
}
