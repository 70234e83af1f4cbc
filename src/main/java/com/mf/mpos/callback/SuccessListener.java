/*
 * Status callback extended with a no-argument success notification.
 */
package com.mf.mpos.callback;

public interface SuccessListener extends StatusListener  {
    void onSuccess();
}
