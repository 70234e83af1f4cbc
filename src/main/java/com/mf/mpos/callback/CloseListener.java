/*
 * Status callback extended with a no-argument close notification.
 */
package com.mf.mpos.callback;

public interface CloseListener extends StatusListener {
    void onClose();
}
