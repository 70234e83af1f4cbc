/*
 * Status callback extended to deliver a byte array of data.
 */
package com.mf.mpos.callback;

public interface DataListener extends StatusListener {


    void onData(byte[] data);
}
