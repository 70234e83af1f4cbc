package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): how a track read went.
 */
public enum SwipResultType {
    SUCCESS, FAILED
}
