/*
 * Status callback extended to receive an APDU response in an ApduBuffer.
 */
package com.mf.mpos.callback;

public interface ApduListener extends StatusListener {


    void onApdu(ApduBuffer response);
}
