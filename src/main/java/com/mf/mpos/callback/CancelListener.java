/*
 * Status callback extended with a no-argument cancel notification.
 */
package com.mf.mpos.callback;

public interface CancelListener extends StatusListener {
    void onCancel();
}
