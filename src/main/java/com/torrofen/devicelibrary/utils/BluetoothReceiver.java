/*
 * Receives Bluetooth discovery and adapter broadcasts and forwards the useful ones to a single
 * FoundListener. The constructor builds the IntentFilter; the caller takes it from getFilter when
 * registering this receiver. setListener should be called before discovery starts. A found device
 * with a name and an address is typed by its name and passed on. Discovery end and adapter state
 * changes are forwarded, and the other actions are only logged or read.
 */
package com.torrofen.devicelibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import com.torrofen.devicelibrary.model.DeviceType2;

/**
 * 蓝牙发现广播接收器
 */

public class BluetoothReceiver extends BroadcastReceiver {
    /**
     * Built once in the constructor and returned by getFilter for registration.
     */
    private IntentFilter filter;
    private FoundListener listener;

    public BluetoothReceiver() {
        initFilter();
    }

    private void initFilter() {
        //发现设备
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        //蓝牙名改变
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        //状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        //蓝牙发现开始
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        //蓝牙发现结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //绑定状态改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Priority only orders delivery among receivers of ordered broadcasts.
        filter.setPriority(1000);
    }

    public IntentFilter getFilter() {
        return filter;
    }

    public void setListener(FoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device;
        switch (intent.getAction()) {
            case BluetoothDevice.ACTION_FOUND:
                LogUtils2.debug("BluetoothDevice.ACTION_FOUND");
                device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices lacking a name or an address are skipped and never reach the listener.
                if (device != null && !TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(device.getAddress())) {
                    LogUtils2.info(device.getName());
                    // With no listener, a found device is dropped with a warning, while the other
                    // branches below simply skip the call.
                    if (listener == null) {
                        LogUtils2.warn("Device receiver listener is empty, are you call setOnFoundBTPosListener() before use it?");
                        return;
                    }
                    // The type comes from the advertised name alone, through
                    // HexUtils.detectDeviceType.
                    DeviceType2 deviceType2 = HexUtils.detectDeviceType(device.getName());
                    listener.onDeviceFound(device.getAddress(), device.getName(),deviceType2 );
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                Bundle extras = intent.getExtras();
                extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                LogUtils2.debug("BluetoothAdapter.ACTION_DISCOVERY_STARTED");
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                LogUtils2.debug("BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
                if (listener != null) {
                    listener.onDiscoveryFinished();
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                LogUtils2.debug("BluetoothAdapter.ACTION_STATE_CHANGED");
                Bundle extras2 = intent.getExtras();
                // getInt returns 0 when the extra is absent; the raw state int is passed on
                // unchanged.
                int state = extras2.getInt(BluetoothAdapter.EXTRA_STATE);
                if (listener != null) {
                    listener.onStateChanged(state);
                }

                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                LogUtils2.debug("BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
                intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);

                break;
        }

    }

    /**
     * Implemented by the caller and set through setListener; only one listener is held at a time.
     */
    public interface FoundListener {
        void onDeviceFound(String mac, String name, DeviceType2 deviceType2);

        void onDiscoveryFinished();

        void onStateChanged(int state);
    }

}
