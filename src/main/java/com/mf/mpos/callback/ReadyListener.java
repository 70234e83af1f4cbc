/*
 * Status callback extended with a no-argument ready notification.
 */
package com.mf.mpos.callback;

public interface ReadyListener extends StatusListener {
    void onReady();
}
