/*
 * Status callback extended with a no-argument confirm notification.
 */
package com.mf.mpos.callback;

public interface ConfirmListener extends StatusListener {


    void onConfirm();
}
