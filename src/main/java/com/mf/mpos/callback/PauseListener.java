/*
 * Status callback extended with a no-argument pause notification.
 */
package com.mf.mpos.callback;

public interface PauseListener extends StatusListener {
    void onPause();
}
