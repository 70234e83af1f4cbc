package com.cylalix.bluetooth3.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan's result as the BLE reader hands it out.
 */
public class DeviceList {
    public static ArrayList<ScanResult> devices = new ArrayList<ScanResult>();

    public synchronized void updateDevices(List<BluetoothDevice> found) {
        devices.clear();
        for (BluetoothDevice device : found) {
            devices.add(new ScanResult(device));
        }
    }
}
