/*
 * Swipe entry points: start a swipe from a request object or plain arguments, and send an online
 * or offline card decision.
 */
package com.mf.mpos.swiper;

import com.mf.mpos.card.ProtocolConstants.TransFunc;

public interface Swiper2 {
    public SwipeResponse startSwipeRequest(SwipeRequest swipeRequest);
    public SwipeResponse startSwipe(
            long amount,
            TransFunc func,
            int timeout,
            boolean forceCard
    );
    public boolean verifyCard(boolean isOnline, byte[] data);
}
