/*
 * Status callback extended to deliver one string parameter named index.
 */
package com.mf.mpos.callback;

public interface TextListener extends StatusListener {


    void onText(String index);
}
