/*
 * Standalone callback for an integer code, a payload string and a message.
 */
package com.mf.mpos.callback;

public interface OpListener {


    void onCode(int code);

    void onPayload(String payload);

    void onMessage(String msg);
}
