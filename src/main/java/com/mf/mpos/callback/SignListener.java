/*
 * Status callback extended to deliver three strings: s, data and sign.
 */
package com.mf.mpos.callback;

public interface SignListener extends StatusListener {


    void onSign(String s, String data, String sign);
}
