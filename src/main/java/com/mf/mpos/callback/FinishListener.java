/*
 * Status callback extended with a no-argument finish notification.
 */
package com.mf.mpos.callback;

public interface FinishListener extends StatusListener  {
    void onFinish();
}
