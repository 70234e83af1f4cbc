/*
 * Status callback extended with a no-argument eject notification.
 */
package com.mf.mpos.callback;

public interface EjectListener extends StatusListener {


    void onEject();
}
