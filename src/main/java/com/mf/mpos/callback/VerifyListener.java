/*
 * Status callback extended with uid, data and sign strings.
 */
package com.mf.mpos.callback;

public interface VerifyListener extends StatusListener {


    void onVerify(String uid, String data, String sign);
}
