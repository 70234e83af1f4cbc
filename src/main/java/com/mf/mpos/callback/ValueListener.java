/*
 * Status callback extended to deliver a single integer value.
 */
package com.mf.mpos.callback;

public interface ValueListener extends StatusListener {


    void onValue(int value);
}
