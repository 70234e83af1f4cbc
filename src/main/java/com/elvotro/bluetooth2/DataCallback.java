/*
 * Callbacks for a data channel: opening, errors with a code and message, and received bytes.
 */
package com.elvotro.bluetooth2;

public interface DataCallback {
    void onOpen();
    void onError(int errorCode, String message);
    void onData(byte[] data);
}
