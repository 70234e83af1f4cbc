/*
 * Status callback extended with a no-argument retry notification.
 */
package com.mf.mpos.callback;

public interface RetryListener extends StatusListener {
    void onRetry();
}
