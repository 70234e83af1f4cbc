package com.cylalix.bluetooth3.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE devices seen by the running scan, each address once.
 */
public class BleScanner {
    private static final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    public static synchronized void addDevice(BluetoothDevice device) {
        for (BluetoothDevice known : devices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    public static synchronized List<BluetoothDevice> getDevices() {
        return new ArrayList<BluetoothDevice>(devices);
    }

    public static synchronized void clear() {
        devices.clear();
    }
}
