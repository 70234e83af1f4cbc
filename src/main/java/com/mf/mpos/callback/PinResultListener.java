/*
 * Status callback extended to deliver the PIN result as a string.
 */
package com.mf.mpos.callback;

public interface PinResultListener extends StatusListener  {
    void onPinResult(String pinEncrpt);
}
