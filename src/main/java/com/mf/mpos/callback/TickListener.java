/*
 * Status callback extended with a no-argument tick notification.
 */
package com.mf.mpos.callback;

public interface TickListener extends StatusListener  {
    void onTick();
}
