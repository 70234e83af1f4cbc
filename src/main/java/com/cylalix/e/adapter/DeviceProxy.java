/*
 * Sends every device operation to one DeviceTransport chosen by init from the type string in
 * args[0]: audio, classic Bluetooth, BLE or USB. init first disconnects and drops any earlier
 * delegate, then builds the new one and returns that delegate's own init result. exchangeData,
 * connect, call, disconnect and cancel then forward to the delegate. While no delegate is set they
 * return -15 or false, so init must come first.
 */
package com.cylalix.e.adapter;

import android.content.Context;
import android.os.Build;

import com.cylalix.audio.agent.AudioManager2;
import com.cylalix.audio.agent.DeviceEventHandler;
import com.cylalix.bluetooth3.BleCardReader;
import com.cylalix.bluetooth.manage.BluetoothManager;
import com.cylalix.device.base.DeviceTransport;
import com.cylalix.usb.manager.UsbController;

/**
 * 各种设备提供商的设备转换，使得调用端不需要调用多个设备SDK
 */
public class DeviceProxy<T, V, D> implements DeviceTransport<Boolean, Context, Object> {
	/** 各个提供商的具体设备 */
	private DeviceTransport<Boolean, Context, Object> delegate = null;
	private Context context = null;
	/**
	 * Static, so every instance shares it; exchangeData returns it while delegate is null.
	 */
	private static int errorCode = -15;

	public DeviceProxy() {
	};

	public static void main(String[] args) {
	}

	@Override
	public int exchangeData(byte[] command, int length, byte[] response, long timeout) {
		return (delegate != null) ? delegate.exchangeData(command, length, response, timeout)
				: errorCode;
	}

	@Override
	public Boolean init(Context context, Object... args) {
		// A repeated init disconnects the transport it replaces before building another.
		if (delegate != null) {
			delegate.disconnect();
			delegate = null;
		}
		this.context = context;
		/**
		 * args[0] 为设备类型："AudioDevice","BlueToothDevice","BleDevice","USBDevice"
		 */
		if (args == null || args.length == 0) {
			// With null or empty args the delegate stays null, so later forwarding calls fall back
			// to -15 or false.
			return false;
		} else {
			// A second argument equal to the driver string below picks DeviceEventHandler; a
			// missing, null or other second argument falls back to AudioManager2. Audio and BLE
			// delegates get "" as their args, while Bluetooth and USB receive the full array, type
			// string included.
			if ("AudioDevice".equals(args[0])) {
				if (args.length >= 2) {
					Object driverType = args[1];
					if (driverType != null
							&& driverType.equals("ICBC_DRIVER")) {
						delegate = new DeviceEventHandler();
					}
				}
				if (delegate == null) {
					delegate = new AudioManager2<>();
				}
				return delegate.init(context, "");
			} else if ("BlueToothDevice".equals(args[0])) {
				delegate = new BluetoothManager<>();
				return delegate.init(context, args);
			} else if ("BleDevice".equals(args[0])) {
				int sdk = android.os.Build.VERSION.SDK_INT;  
				String version = android.os.Build.VERSION.RELEASE;
				System.out.println("检测到Android SDK版本号:" + sdk + "\n系统版本:" + version);
				// JELLY_BEAN_MR2 is API level 18; on older systems this returns false and leaves
				// delegate null.
				if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {  
					System.out.println("当前系统版本不支持BLE");
					return false;
				}else{
					delegate = new BleCardReader();
				}				
				return delegate.init(context, "");
			} else if ("USBDevice".equals(args[0])) {
				delegate = new UsbController<>();
				return delegate.init(context, args);
			}
		}
		// An unrecognised type string ends here with delegate still null.
		return false;
	}

	public Object getDelegate() {
		return delegate;
	}

	@Override
	public boolean connect(Object d) {
		return (delegate != null) ? delegate.connect(d) : false;
	}

	@Override
	public Object call(Object[] parameters) {
		// Without a delegate the result is Boolean false, so callers receive an Object that may be
		// a Boolean.
		return (delegate != null) ? delegate.call(parameters) : false;
	}

	@Override
	public boolean disconnect() {
		return (delegate != null) ? delegate.disconnect() : false;
	}

	@Override
	public boolean cancel() {
		return (delegate != null) ? delegate.cancel() : false;
	}
}
