package com.cylalix.usb.util;

/**
 * What the caller of the USB link hears about it.
 */
public interface UsbStatusListener {
    void onConnected();

    void onPermissionDenied();

    void onDisconnected();

    void onClosed();

    void onDataReady();

    void onDataError();
}
