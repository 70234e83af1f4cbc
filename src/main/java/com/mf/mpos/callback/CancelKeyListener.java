/*
 * Status callback extended with a no-argument cancel-key notification.
 */
package com.mf.mpos.callback;

public interface CancelKeyListener extends StatusListener {


    void onCancelKey();
}
