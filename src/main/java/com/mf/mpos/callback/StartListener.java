/*
 * Status callback extended with a no-argument start notification.
 */
package com.mf.mpos.callback;

public interface StartListener extends StatusListener {
    void onStart();
}
