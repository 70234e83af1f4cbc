package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

/**
 * The USB events UsbEventHandler hands on, one per message code.
 */
public interface UsbEventListener extends UsbDeviceListener {
    void onAttached(UsbDevice device);

    void onPermissionGranted();

    void onPermissionDenied();

    void onDetached();

    void onDataReady();

    void onDataError();
}
