/*
 * Status callback extended to deliver a raw byte array.
 */
package com.mf.mpos.callback;

public interface BytesListener extends StatusListener {
    void onBytes(byte []bytes);
}
