/*
 * Sends a TLV request to the device under a fixed service type, waits up to the given timeout, and
 * wraps the reply as an ApiResponse.
 */
package com.mf.mpos.api;

import android.util.Log;

import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;

import java.util.HashMap;
import java.util.Map;

public class ApiExecutor {
    private final static String TAG="Function";

    public static ApiResponse execute(TlvRequest request, int timeout){
        // Logs the caller's method name, read from stack frame one.
        Log.d(TAG, new Exception().getStackTrace()[1].getMethodName());
        Map<String, String> m = new HashMap<String, String>();
        // service type of api requests
        Encoder enc = new Encoder(36880);
        enc.append(request.getData(), request.getLength());
        ApduMessage rsp = MessageChannel.send(enc, timeout);
        return new ApiResponse(rsp);
    }
}
