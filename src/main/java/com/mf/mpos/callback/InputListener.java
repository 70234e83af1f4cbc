/*
 * Status callback extended with a no-argument input notification.
 */
package com.mf.mpos.callback;

public interface InputListener extends StatusListener  {
    void onInput();
}
