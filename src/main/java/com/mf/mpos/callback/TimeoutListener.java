/*
 * Status callback extended with a no-argument timeout notification.
 */
package com.mf.mpos.callback;

public interface TimeoutListener extends StatusListener {


    void onTimeout();
}
