/*
 * Maps the numeric codes posted by UsbHelper's threads and USBReceiver to UsbEventListener
 * callbacks, which run on this Handler's thread.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public abstract class UsbEventHandler extends Handler implements UsbEventListener {
    @Override
    public void dispatchMessage(Message message) {
        // Because dispatchMessage is overridden rather than handleMessage, every message lands
        // here, and codes other than 1 to 4, 6 and 7 are dropped.
        switch (message.what) {
            case 4:
                this.onDetached();
                break;
            case 1:
                UsbDevice device = null;
                // onAttached receives null when the message carries no object.
                if (message.obj != null)
                    device = (UsbDevice) message.obj;
                this.onAttached(device);
                break;
            case 2:
                this.onPermissionGranted();
                break;
            case 3:
                this.onPermissionDenied();
                break;
            case 6:
                this.onDataReady();
                break;
            case 7:
                this.onDataError();
                break;
            default:
                break;
        }
    }
}
