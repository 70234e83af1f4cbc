/*
 * Runs a classic Bluetooth device scan for a caller. startDiscovery turns the adapter on if
 * needed, registers sReceiver for found, started and finished broadcasts, arms a timeout timer,
 * starts discovery and returns a status code. Each newly seen address is reported once to the
 * DeviceSearchListener, and sBtDevMap holds the addresses already reported. The search ends when
 * the adapter broadcasts that discovery finished, or when stopDiscovery runs, called by the caller
 * or by the timer, which posts a message to a main-looper handler. sSearchState gates which
 * broadcasts count, and isSearchComplete lets discoverComplete fire once per search.
 */
package com.landicorp.mpos.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothSearchUtil {

	/**
	 * Stays NOTSTART until the adapter reports that discovery started; found and finished
	 * broadcasts are acted on only while START, and the stop and restart paths set it back to
	 * NOTSTART.
	 */
	private BluezSearchDeviceState sSearchState = BluezSearchDeviceState.NOTSTART;

	private static final String DEBUG_TAG = "BluetoothSearchUtil";

	/**
	 * Context the scan receivers are registered on, kept so later unregister calls use the same
	 * context.
	 */
	private Context sSearchDeviceContext = null;

	private Map<String, String> sBtDevMap = null;

	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Opened by sBluezStateReceiver when the adapter reaches STATE_ON, which releases the wait in
	 * startDiscovery; sOpenBluetoothSuccess records that this happened.
	 */
	private ConditionVariable sOpenBluetoothCondition = new ConditionVariable();
	private boolean sOpenBluetoothSuccess = false;

	private Timer mScanTimeoutTimer = null;

	private Set<BluetoothDevice> bondedDevices = null;

	public BluetoothSearchUtil() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Bound to the main looper, so completion messages from stopDiscovery are handled on the main
	 * thread, including stops started by the timer.
	 */
	private BluetoothSearchUtil.bluetoothSearchHandler btSearchHandler = new bluetoothSearchHandler(
			Looper.getMainLooper());
	private BluetoothSearchUtil.DeviceSearchListener sDeviceSearchListener = null;
	private static final int MSGWHAT_SEARCH_COMPLETE = 1;

	/**
	 * Reset to false by each startDiscovery; whichever completion path runs first sets it and
	 * calls discoverComplete, and the other path then skips the call.
	 */
	private boolean isSearchComplete = false;

	private final BroadcastReceiver sReceiver = new BroadcastReceiver() {

		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Found devices count only after ACTION_DISCOVERY_STARTED has set START, so broadcasts
			// that arrive before the scan begins or after a stop are ignored.
			if (sSearchState == BluezSearchDeviceState.START
					&& BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Log.w(DEBUG_TAG, "find Device:" + device.getName()
						+ ",address:" + device.getAddress());
				// From API 18 a device type is available; classic, dual and unknown types pass, so
				// an LE-only device is not reported. Below 18 every found device is reported.
				if (Build.VERSION.SDK_INT >= 18){
					Log.w(DEBUG_TAG, " api level>=18,level=:"	+ Build.VERSION.SDK_INT);
					int type=device.getType();
					Log.w(DEBUG_TAG, " device type:"+ type);
					if(type==BluetoothDevice.DEVICE_TYPE_CLASSIC||type==BluetoothDevice.DEVICE_TYPE_DUAL||type==BluetoothDevice.DEVICE_TYPE_UNKNOWN){
						// Example: two ACTION_FOUND broadcasts for the same address give one
						// discoverOneDevice call, and the second one only logs a repeat.
						if (!sBtDevMap.containsValue(device.getAddress())) {
							if (sDeviceSearchListener != null) {
								sDeviceSearchListener
										.discoverOneDevice(device);
								sBtDevMap.put(device.getAddress(),
										device.getAddress());
							}
						} else {
							Log.e(DEBUG_TAG, "Repeat find Device:"
									+ device.getName());
						}
					}					
				}
				else{
					Log.w(DEBUG_TAG, " api level<18,level=:"	+ Build.VERSION.SDK_INT);
					if (!sBtDevMap.containsValue(device.getAddress())) {
						if (sDeviceSearchListener != null) {
							sDeviceSearchListener
									.discoverOneDevice(device);
							sBtDevMap.put(device.getAddress(),
									device.getAddress());
						}
					} else {
						Log.e(DEBUG_TAG, "Repeat find Device:"
								+ device.getName());
					}
				}

			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.e(DEBUG_TAG, "start search!");

				sSearchState = BluezSearchDeviceState.START;
			}

			else if (sSearchState == BluezSearchDeviceState.START && BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action)) {
				// A finish while START is the natural end of the scan, so the timer is cancelled
				// and cannot later call stopDiscovery; the receiver is also removed.
				if (mScanTimeoutTimer != null) {
					Log.w(DEBUG_TAG, "cancel mScanTimeoutTimer--11");
					mScanTimeoutTimer.cancel();
					mScanTimeoutTimer = null;
				}

				if (sSearchDeviceContext != null) {
					try {
						sSearchDeviceContext.unregisterReceiver(sReceiver);
					} catch (IllegalArgumentException e) {
						Log.w(DEBUG_TAG, "Receiver not registered--6--");
					} catch (Exception e) {
						Log.w(DEBUG_TAG, "--unknown Exception catched--8--");
					}
				}

				else {
					Log.e(DEBUG_TAG, "BroadcastReceiver sReceiver()"
							+ "--sSearchDeviceContext==null"); // error!
				}

				// Reset before the callback, so a later startDiscovery sees no active search to
				// tear down.
				sSearchState = BluezSearchDeviceState.NOTSTART;

				Log.w(DEBUG_TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED! isSearchComplete:"+isSearchComplete);
				if (sDeviceSearchListener != null && !isSearchComplete) {
					Log.w(DEBUG_TAG, "complete search!");
					isSearchComplete = true;
					sDeviceSearchListener.discoverComplete();
				}

			}
		}
	};

	/**
	 * Registered only while startDiscovery waits for the adapter to turn on. Its broadcasts run on
	 * the BluetoothOPThread handler, so it can open the condition while the calling thread is
	 * blocked on it.
	 */
	private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					Log.e(DEBUG_TAG, "STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.e(DEBUG_TAG, "STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					Log.e(DEBUG_TAG, "STATE_ON");
					sOpenBluetoothSuccess = true;
					sOpenBluetoothCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.e(DEBUG_TAG, "STATE_TURNING_ON");
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 定时类，扫描超时时间到的时候会自动调用这个类中的Run方法进行处理
	 * 
	 */
	private class ScanTimeoutTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread; because stopDiscovery is synchronized, it cannot overlap
		 * a concurrent startDiscovery call.
		 */
		public void run() {
			Log.e(DEBUG_TAG, "ScanTimeoutTask--run()");
			BluetoothSearchUtil.this.stopDiscovery();
		}// end run
	}// end class

	private enum BluezSearchDeviceState {

		NOTSTART, START, FINISHED

	}

	/**
	 * Implemented by the caller. discoverOneDevice is called once per new address and
	 * discoverComplete once at the end of each search, and both run on the main thread.
	 */
	public interface DeviceSearchListener {
		public void discoverOneDevice(BluetoothDevice device);

		public void discoverComplete();
	}

	private Object btSearchObjectLock = new Object();

	private class bluetoothSearchHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public bluetoothSearchHandler(Looper looper) {

			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (btSearchObjectLock) {

				switch (msg.what) {

				case MSGWHAT_SEARCH_COMPLETE:
					if (sDeviceSearchListener != null) {
						Log.w(DEBUG_TAG, "complete search because stopDiscovery or timeout! isSearchComplete:"+isSearchComplete);
						if (!isSearchComplete) {
							isSearchComplete = true;
							sDeviceSearchListener.discoverComplete();
						}

					}
					break;

				}

			}

		}

	}

	/**
	 * bluetooth search start func
	 * 
	 * @param deviceSearchListener
	 *            :返回接口
	 * @param stimeout
	 *            :超时时间
	 * @param context
	 *            :注册广播接收器所用的context
	 * @return 0：开启蓝牙搜索成功 -1:蓝牙硬件不支持 -2:蓝牙开启失败或超时 -3:广播接收器注册失败 -4:传入的搜索上下文或搜索监听器为null
	 */
	public synchronized int startDiscovery(
			BluetoothSearchUtil.DeviceSearchListener deviceSearchListener,
			long stimeout, Context context) {

		Log.d(DEBUG_TAG, "begin");
		// Checked before any state changes, so a -4 result leaves an ongoing search untouched.
		if (context == null || deviceSearchListener == null) {
			Log.e(DEBUG_TAG, "startDiscovery--ctx==null||dsl==null"); // errors!
			return -4;
		}

		// A previous search that is still marked active is torn down first: its state is reset and
		// sReceiver is removed from the context it was registered on, before the fields are
		// overwritten.
		if (sSearchState != BluezSearchDeviceState.NOTSTART) {
			sSearchState = BluezSearchDeviceState.NOTSTART;				
			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG, "startDiscovery()-1-sSearchDeviceContext==null"); // error
			}
			else{
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					Log.w(DEBUG_TAG, "Receiver not registered--2--");
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "--unknown Exception catched--2--");
				}
			}			
		}

		sSearchDeviceContext = context;
		sDeviceSearchListener = deviceSearchListener;
		// The map is keyed by address with the address as the value. Duplicates are found by
		// address through containsValue, so each device keeps its own entry.
		sBtDevMap = new HashMap<String, String>();

		isSearchComplete = false;

		// The new context and listener are already stored even when this returns -1.
		if (mBluetoothAdapter == null) {
			return -1;
		}

		if (!mBluetoothAdapter.isEnabled()) {

			Log.e(DEBUG_TAG, "Bluetooth is not open,opening now!");

			// Gives the state receiver its own looper, so the STATE_ON broadcast can be handled
			// while this thread waits in block below.
			HandlerThread openBluetoothThread = new HandlerThread(
					"BluetoothOPThread");
			openBluetoothThread.start();
			Handler openBluetoothHandler = new Handler(
					openBluetoothThread.getLooper());

			try {

				Thread.sleep(200);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			try {
				
			sSearchDeviceContext
			.registerReceiver(sBluezStateReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED), null,
			openBluetoothHandler);
			} catch (IllegalStateException e) {												
				e.printStackTrace();
				Log.e(DEBUG_TAG, "startDiscovery-IllegalStateException--4-1-");
				openBluetoothThread.quit();
				return -3;
			}
			catch (Exception e) {
				Log.e(DEBUG_TAG, "registerReceiver-unknow Exception catched--1--"); // 未知错误，不应发生			
				openBluetoothThread.quit();
				return -3;
			}

			// enable only requests the change; false means the request was refused, so the state
			// receiver and thread are cleaned up and -2 is returned.
			if (!mBluetoothAdapter.enable()) {

				Log.e(DEBUG_TAG, "Bluetooth is opening failed !");

				try {
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				} catch (IllegalArgumentException e) {
					Log.w(DEBUG_TAG, "IllegalArgumentException");
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "--unknown Exception catched--3--");
				}
				openBluetoothThread.quit();
				return -2; // 蓝牙开启失败
			}


			// Waits up to 10000 ms for STATE_ON, and close re-arms the condition so the next wait
			// blocks again. If STATE_ON never arrives, block returns after the timeout and the
			// success flag decides the result.
			sOpenBluetoothCondition.block(10000);
			sOpenBluetoothCondition.close();
			openBluetoothThread.quit();

			try {
				sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			} catch (IllegalArgumentException e) {
				Log.w(DEBUG_TAG, "IllegalArgumentException");
			}catch (Exception e) {
				Log.w(DEBUG_TAG, "--unknown Exception catched--4--");
			}


			if (!sOpenBluetoothSuccess) {

				return -2;
			}

		}

     					
        // Bonded devices are only logged; they are not passed to the listener or added to
        // sBtDevMap.
        bondedDevices=mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice bondedDevice:bondedDevices){
        	Log.w(DEBUG_TAG,"bondedDevice:name="+bondedDevice.getName()+",address="+bondedDevice.getAddress());
        }

		// A discovery that is already running is cancelled, so the startDiscovery call below
		// begins a fresh one.
		if (mBluetoothAdapter.isDiscovering()) { // 可能有在进行的搜索
			Log.e(DEBUG_TAG,
					"startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();
		}

		// Removes any earlier registration first, so sReceiver is not registered twice when a
		// previous search was not torn down.
		try {
			sSearchDeviceContext.unregisterReceiver(sReceiver); // in case bug!
		} catch (IllegalArgumentException e) {
			Log.w(DEBUG_TAG, "Receiver not registered--3--");
		}catch (Exception e) {
			Log.w(DEBUG_TAG, "--unknown Exception catched--5--");
		}

		try {

			// The same receiver is registered three times, once per action; a single
			// unregisterReceiver call removes all three filters.
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(
					BluetoothDevice.ACTION_FOUND));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			sSearchDeviceContext.registerReceiver(sReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

			
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
			Log.e(DEBUG_TAG, "startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "registerReceiver-unknow Exception catched--2--"); // 未知错误，不应发生
			return -3;
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		Log.w(DEBUG_TAG, "Scanning timeout=" + stimeout);
		// Timeouts are in milliseconds with a floor of 2000: 500 becomes 2000, while 8000 is kept.
		if (stimeout < 2000) {
			stimeout = 2000;
		}

		// A timer left from an earlier search is cancelled so it cannot stop this search early.
		if (mScanTimeoutTimer != null) {
			Log.w(DEBUG_TAG, "cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		mScanTimeoutTimer = new Timer();
		// When it fires, ScanTimeoutTask calls stopDiscovery, which ends the scan and posts the
		// completion message.
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(), stimeout);

		// If the adapter refuses to start, sReceiver is removed and -3 is returned. The timer
		// stays scheduled, but stopDiscovery will find NOTSTART and do nothing.
		if (!mBluetoothAdapter.startDiscovery()) {
			Log.e(DEBUG_TAG, "mBluetoothAdapter.startDiscovery() failed"); 
			
			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG,
						"startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					Log.w(DEBUG_TAG, "Receiver not registered--4--");
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "--unknown Exception catched--6--");
				}
			}
			return -3;
		}
		

		// 0 means discovery was requested; devices and completion arrive later through the
		// listener.
		return 0;
	}

	/**
	 *bluetooth search stop func
	 * 
	 */
	public synchronized void stopDiscovery() {

		Log.w(DEBUG_TAG,"stopDiscovery()--begin--");
		Log.w(DEBUG_TAG,"sSearchState="+sSearchState);
		// Acts only while a search is marked started, so a call made before
		// ACTION_DISCOVERY_STARTED arrives, or a second call, does nothing and posts no
		// completion.
		if (sSearchState != BluezSearchDeviceState.NOTSTART) {  

			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isDiscovering() == true) {
					Log.e(DEBUG_TAG,
							"stopDiscovery()--is discovering, cancelDisCovery");
					mBluetoothAdapter.cancelDiscovery();
				}
			}
			
			// Set before unregistering, so sReceiver ignores any finished broadcast that is still
			// in flight.
			sSearchState = BluezSearchDeviceState.NOTSTART;
			
			if (sSearchDeviceContext == null) {
				Log.e(DEBUG_TAG, "stopDiscovery()--sSearchDeviceContext==null"); // error
			} else {
				try {
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					Log.w(DEBUG_TAG, "Receiver not registered--5--");
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "--unknown Exception catched--7--");
				}
			}
			// Completion goes through the main-looper handler rather than being called here, so
			// discoverComplete runs on the main thread even when the timer thread triggered the
			// stop.
			btSearchHandler
			.obtainMessage(BluetoothSearchUtil.MSGWHAT_SEARCH_COMPLETE)
			.sendToTarget();			
		}		
	}

}
