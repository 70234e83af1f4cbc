/*
 * Subclass of CommandController that reaches the reader over Bluetooth and reports link changes to
 * the CommandCallback. The constructor installs a device listener that turns a plug-out event into
 * onDeviceDisconnected. connectDevice loads the KSN status and device info that the parent's
 * getKsn and getDeviceInfo read, so it must succeed before those are called.
 */
package com.mf.mpos.command;

import android.content.Context;

import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.response.Status2;

public class BluetoothCommandController extends CommandController {

	static BluetoothCommandController instance;
	
	public static BluetoothCommandController getInstance(Context ctx, CommandCallback callback) {
		if (instance==null) {
			instance = new BluetoothCommandController(ctx, callback);
		}
		return instance;
	}
	
	public BluetoothCommandController(Context ctx, CommandCallback callback) {
		super(ctx, callback);
		PosController.initializeWithManufacturer(ctx, ProtocolConstants.ConnectionType.BLUETOOTH, 25);
		PosController.deviceListener = new PosController.DeviceListener() {

			@Override
			public void onDevicePlugIn(String address) {
			}

			@Override
			public void onDevicePlugOut(String address) {
				callback.onDeviceDisconnected();
			}};
	}
	
	public int connectDevice(String name) {
		Status2 stat = PosController.connectDevice(name);
		if (stat.ok) {
			ksn = PosController.queryDeviceStatus();
			deviceInfo = PosController.loadDeviceInfo();
			callback.onDeviceConnected();
		}
		else {
			callback.onDeviceDisconnected();
		}
		// Returns 0 on success and 1 on failure, the same convention as the adapter's isConnected.
		return stat.ok?0:1;
	}
	
	public void disconnect() {
		PosController.disconnectDevice();
	}
	
}
