package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): tracks to read.
 */
public enum SwiperReadModel {
    READ_SECOND_TRACK, READ_THIRD_TRACK
}
