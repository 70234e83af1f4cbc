/*
 * Status callback extended to deliver raw data as a byte array.
 */
package com.mf.mpos.callback;

public interface RawDataListener extends StatusListener {
    void onRawData(byte[] rawData);
}
