/*
 * Status callback extended with a no-argument completion notification.
 */
package com.mf.mpos.callback;

public interface CompleteListener extends StatusListener  {
    void onComplete();
}
