package com.cylalix.usb.util;

import android.util.Log;

/**
 * The USB listener used when the caller gives none: it logs each event.
 */
public class UsbDefaultListener implements UsbStatusListener {
    private static final String TAG = "USBManage";

    public void onConnected() {
        Log.d(TAG, "connected");
    }

    public void onPermissionDenied() {
        Log.d(TAG, "permission denied");
    }

    public void onDisconnected() {
        Log.d(TAG, "disconnected");
    }

    public void onClosed() {
        Log.d(TAG, "closed");
    }

    public void onDataReady() {
        Log.d(TAG, "data ready");
    }

    public void onDataError() {
        Log.d(TAG, "data error");
    }
}
