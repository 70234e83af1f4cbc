/*
 * Status callback extended with a no-argument PIN-entry notification.
 */
package com.mf.mpos.callback;

public interface OnPinEntryListener extends StatusListener  {
    void onPinEntry();
}
