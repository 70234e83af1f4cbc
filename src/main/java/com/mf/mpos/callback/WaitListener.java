/*
 * Status callback extended with a no-argument wait notification.
 */
package com.mf.mpos.callback;

public interface WaitListener extends StatusListener {
    void onWait();
}
