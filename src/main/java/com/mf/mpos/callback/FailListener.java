/*
 * Status callback extended with a no-argument failure notification.
 */
package com.mf.mpos.callback;

public interface FailListener extends StatusListener {
    void onFail();
}
