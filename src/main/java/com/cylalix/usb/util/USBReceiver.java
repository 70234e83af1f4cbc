/*
 * Turns USB broadcasts into numbered messages on the Handler given at construction, which
 * UsbEventHandler then dispatches. A detach becomes code 4, and a permission reply becomes 2 when
 * granted or 3 when denied.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * USBReceiver 类用于接收 USB 设备相关的广播。
 */
public class USBReceiver extends BroadcastReceiver implements UsbDeviceListener {
    private Handler handler;

    public USBReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Logs every extra of the broadcast before acting on it.
        Bundle bundle = intent.getExtras();
        Object[] objs = bundle.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            String key = objs[i].toString();
            Log.d("USBReceiver", "广播接收" + i + ", " + bundle.get(key) + "===" + objs[i].toString());
        }
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            handler.obtainMessage(4).sendToTarget();
        }
        if (UsbHelper.ACTION_PERMISSION.equals(action)) {
            // A reply without the granted extra counts as denied, since the default here is false.
            if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                // permission denied
                handler.obtainMessage(3).sendToTarget();
            } else {
                // permission granted
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }
}
