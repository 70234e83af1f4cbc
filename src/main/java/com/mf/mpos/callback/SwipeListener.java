/*
 * Status callback extended with a no-argument swipe notification.
 */
package com.mf.mpos.callback;

public interface SwipeListener extends StatusListener  {

    void onSwipe();
}
