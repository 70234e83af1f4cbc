/*
 * Base callback shared by the listeners here: an integer status with message text.
 */
package com.mf.mpos.callback;

public interface StatusListener {
    void onStatus(int status, String message);
}
