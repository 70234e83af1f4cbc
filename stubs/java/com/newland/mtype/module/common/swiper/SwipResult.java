package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a swipe's tracks.
 */
public interface SwipResult {
    SwipResultType getRsltType();

    byte[] getSecondTrackData();

    byte[] getThirdTrackData();

    String getValidDate();

    Account getAccount();

    interface Account {
        String getAcctNo();
    }
}
