/*
 * Wraps one discovered device for the selection list. toString returns the name, so the
 * ArrayAdapter shows names, and the address is the key BtDeviceSelector uses to find an existing
 * row.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothDevice;

public class BtDeviceItem {
    private String name = "";
    private String address = "";
    private BluetoothDevice device = null;

    public BtDeviceItem(String name, String address, BluetoothDevice device) {
        this.name = name;
        this.address = address;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public String toString() {
        return name;
    }

}
