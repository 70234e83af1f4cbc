package com.cylalix.tymposapi;

import java.util.HashMap;

public interface PosListener {
    void onFlags(boolean[] flags);

    void onData(byte[] data);

    void onError(HashMap status);

    void onToggle(boolean isActive);

    void onComplete(HashMap result);

    void onProgress(HashMap state);

    void onCancel(HashMap reason);

    void onReady();

    void onResult(HashMap status);

    void onStateChanged(boolean initialized);
}
