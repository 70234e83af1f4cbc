/*
 * Turns numbered messages into BtEventListener callbacks, so producers such as BlueToothReceiver
 * and BtDeviceSelector only post codes 1 to 7.
 */
package com.cylalix.bluetooth.manage.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.cylalix.bluetooth.manage.callback.BtEventListener;

public abstract class BtMessageHandler extends Handler implements BtEventListener {

	/**
	 * Replaces dispatch entirely: unknown codes and posted Runnables are dropped, and
	 * handleMessage is never called.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.obj != null)
				onDeviceFound((BluetoothDevice) msg.obj);
			break;
		case 2:
			onConnected();
			break;
		case 3:
			onConnectFailed();
			break;
		case 4:
			onDisconnected();
			break;
		case 5:
			onAdapterStateChanged();
			break;
		case 6:
			onConnecting();
			break;
		case 7:
			onScanFinished();
			break;
		}

	}

}
