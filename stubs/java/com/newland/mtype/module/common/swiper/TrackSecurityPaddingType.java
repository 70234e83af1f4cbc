package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): track padding.
 */
public enum TrackSecurityPaddingType {
    NONE
}
