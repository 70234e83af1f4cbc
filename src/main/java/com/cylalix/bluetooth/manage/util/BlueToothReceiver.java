/*
 * Translates system Bluetooth broadcasts into shared state and handler messages. Discovery results
 * go to the handler as code 1. Link-up and link-down events for the device in
 * BtState.currentAddress flip the volatile BtDeviceSelector.connected flag that the connect thread
 * polls, and a drop also posts code 4. Events for any other address are only logged. When the
 * adapter reports it is off, all connection state is reset without posting a message.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cylalix.bluetooth.manage.callback.BtStateListener;

public class BlueToothReceiver extends BroadcastReceiver implements BtStateListener {
	private Handler handler;

	public BlueToothReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		Object[] keys = bundle.keySet().toArray();
	
		
		for (int i = 0; i < keys.length; ++i) {
			String key = keys[i].toString();
			Log.d(key, String.valueOf(bundle.get(key)));
		}

		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The device may be null; BtMessageHandler drops code 1 messages that carry no object.
			handler.obtainMessage(1, btDevice).sendToTarget();
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

		
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(btDevice == null){
			    return;
			}
			String btAddress = btDevice.getAddress();
			String btName = btDevice.getName();
			System.out.println("connect:btName = "+btName+"  btAddress = "+btAddress);

			// Only the tracked device counts; e.g. a headset linking while currentAddress holds
			// another address leaves connected unchanged.
			if (BtState.currentAddress != null && BtState.currentAddress.equals(btAddress)) {
				BtDeviceSelector.connected = true;
			}else{
			    System.out.println("receive connected broadcast from other device");
			    System.out.println("currentBtAddress = "+BtState.currentAddress+" btAddress = "+btAddress);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    if(btDevice == null){
	            return;
	        }
			String btAddress = btDevice.getAddress();
			String btName = btDevice.getName();
			System.out.println("disconnect:btName = "+btName+"  btAddress = "+btAddress);


			if (BtState.currentAddress != null && BtState.currentAddress.equals(btAddress)) {
				BtDeviceSelector.connected = false;
				handler.obtainMessage(4).sendToTarget();
				// The address is cleared after the message is posted, so a later broadcast for the
				// same device is treated as coming from another device.
				BtState.currentAddress = null;
				com.cylalix.bluetooth2.BluetoothManager.disconnect();
			}else{
			    System.out.println("receive disconnected broadcast from other device");
			    System.out.println("currentBtAddress = "+BtState.currentAddress+" btAddress = "+btAddress);
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// Reads the adapter's live state rather than the intent extra, so STATE_TURNING_OFF
			// and other states change nothing.
			if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				BtDeviceSelector.connected = false;
				BtState.connecting = false;
				BtState.currentAddress = null;
                com.cylalix.bluetooth2.BluetoothManager.disconnect();
			}
		}
	}
}
