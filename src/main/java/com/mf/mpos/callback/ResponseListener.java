/*
 * Status callback extended to deliver one ResponseData object.
 */
package com.mf.mpos.callback;

public interface ResponseListener extends StatusListener {


    void onResponse(ResponseData response);
}
