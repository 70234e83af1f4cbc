/*
 * Status callback extended with a no-argument tap notification.
 */
package com.mf.mpos.callback;

public interface TapListener extends StatusListener  {
    void onTap();
}
