/*
 * Callbacks for Bluetooth scan, connection and adapter events, which BtMessageHandler calls from
 * numbered messages.
 */
package com.cylalix.bluetooth.manage.callback;

import android.bluetooth.BluetoothDevice;

public interface BtEventListener extends BtStateListener {

	void onConnected();

	void onDeviceFound( BluetoothDevice btDevice);

	void onConnectFailed();

	void onAdapterStateChanged();

	void onDisconnected();

	void onConnecting();

	void onScanFinished();
}
