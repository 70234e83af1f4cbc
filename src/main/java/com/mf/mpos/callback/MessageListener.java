/*
 * Status callback extended to deliver a text message string.
 */
package com.mf.mpos.callback;

public interface MessageListener extends StatusListener  {


    void onMessage(String message);
}
