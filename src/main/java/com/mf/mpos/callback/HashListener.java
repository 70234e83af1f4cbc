/*
 * Status callback extended to deliver a hash as raw bytes.
 */
package com.mf.mpos.callback;

public interface HashListener extends StatusListener {
    void onHash(byte []hash);
}
