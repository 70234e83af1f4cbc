package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): whether a chip card may be swiped.
 */
public enum CardRule {
    ALLOW_LOWER, UN_ALLOW_LOWER
}
