package com.landicorp.mpos.readerBase;

import android.content.Context;

/**
 * Stand-in for the Landi reader SDK's low-level reader (com.landicorp.mpos.readerBase, not in the
 * tree). No Landi reader is reachable in this build.
 */
public class BasicReader {
    private boolean log;

    public BasicReader(Context context) {
    }

    public void setLogCtrl(boolean log) {
        this.log = log;
    }

    public void getRandomCode(String unused, BasicReaderListeners.GetRandomCodeListener listener) {
        listener.onError(-1, "设备未连接");
    }
}
