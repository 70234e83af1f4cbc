/*
 * Holds process-wide Bluetooth state in static fields: the default adapter, the discovered devices
 * keyed by address, the tracked address, and the mode and connection-type flags that
 * BtDeviceSelector and BlueToothReceiver read.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class BtState {
    /**
     * Taken once at class load; it is null when the platform has no Bluetooth adapter, and then
     * the scanning calls return false.
     */
    public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public static String currentAddress;
    /**
     * 蓝牙的设备列表
     */
    private static Map<String, BluetoothDevice> devices = new LinkedHashMap();
    /**
     * 标记是否正在连接
     */
    public static boolean connecting = false;
    /**
     * Starts at 0, so isSecureConnType is false until setConnType(1) is called.
     */
    private static int connType;
    private static int mode = 1;
    private static boolean autoConnect = false;
    private static int pairState = 1;
    private static String lastDeviceName;

    public static boolean isDefaultMode() {
        return mode == 1;
    }

    public static void addDevice(BluetoothDevice device) {
        // Keyed by address: adding a device again replaces its entry and keeps its first insertion
        // position.
        devices.put(device.getAddress(), device);
    }

    public static Map<String, BluetoothDevice> getDevices() {
        // Returns the live map, so callers see later additions and the clear done by startScan.
        return devices;
    }

    public static int getConnType() {
        return connType;
    }

    public static boolean isSecureConnType() {
        return connType == 1;
    }

    public static void setConnType(int connType) {
        BtState.connType = connType;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        BtState.mode = mode;
    }

    /**
     * 开动蓝牙扫描
     */
    public static boolean startScan() {
        // Cleared before the adapter checks, so even a failed start empties the list.
        devices.clear();
        if (adapter == null)
            return false;
        if (!adapter.isEnabled()) {
            return false;
        }
        return adapter.startDiscovery();
    }

    public static boolean stopScan() {
        if (adapter == null)
            return false;
        return adapter.cancelDiscovery();
    }

    public static boolean isAutoConnect() {
        return autoConnect;
    }

    public static void setAutoConnect(boolean autoConnect) {
        BtState.autoConnect = autoConnect;
    }

    public static int getPairState() {
        return pairState;
    }

    public static void setPairState(int pairState) {
        BtState.pairState = pairState;
    }

    public static String getLastDeviceName() {

        return lastDeviceName;
    }

    public static void setLastDeviceName(String lastDeviceName) {
        BtState.lastDeviceName = lastDeviceName;
    }

}
