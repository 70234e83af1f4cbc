/*
 * Status callback extended with a no-argument PIN notification.
 */
package com.mf.mpos.callback;

public interface PinListener extends StatusListener  {
    void onPin();
}
