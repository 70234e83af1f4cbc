/*
 * Status callback extended with a no-argument error notification.
 */
package com.mf.mpos.callback;

public interface ErrorListener extends StatusListener  {
    void onError();
}
