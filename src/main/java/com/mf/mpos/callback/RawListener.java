/*
 * Status callback extended to deliver a RawData holder object.
 */
package com.mf.mpos.callback;

public interface RawListener extends StatusListener {
    void onRaw(RawData rawData);
}
