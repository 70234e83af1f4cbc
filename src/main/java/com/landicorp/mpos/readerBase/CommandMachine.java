/*
 * Runs reader command cells one at a time over a CommunicationManagerBase link and routes the
 * link's callbacks back to them. A device must be opened with openDeviceSync or openAudioDevice
 * first; otherwise execCommand reports -3 at once. The head of commandPack is always the command
 * in flight. Each execCommand queues one task on a single-thread executor, and that task sends the
 * current head and then blocks on a CountDownLatch. The callbacks onReceive, onTimeout and onError
 * hand the reply or error to the head cell, remove it or clear the queue, and release the latch so
 * the next task can run.
 */
package com.landicorp.mpos.readerBase;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.setting.AudioCommParam;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.sdcard.SDCard;
import com.landicorp.system.ProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandMachine implements CommunicationCallBack {
	public static final String TAG = "CommandMachine";

	/**
	 * Shared between the worker thread and the callbacks; execCommand appends, and callbacks
	 * remove the head or clear all.
	 */
	public ArrayList<CommandCellInterface> commandPack = null;
	/**
	 * A single thread keeps exchanges serialized; cancel and disconnect shut it down and
	 * execCommand creates a new one.
	 */
	private ExecutorService pool;
	public static CommandMachine mCommandMachine = null;

	private static final String M15_PATH_RESOURCE_STRING = "com/landicorp/robert/comm/setting/M15CommParams.xml";
	private Context mContext;
	private CommunicationManagerBase mCommunicationManagerBase = null;

	private boolean logCtrl = false;
	/**
	 * True only between a successful exchangeData and the latch release; onReceive drops data
	 * while it is false and onError picks its branch from it.
	 */
	private boolean isRunningCmd = false;
	/**
	 * A new latch is made for each exchange; the callbacks count it down to wake the waiting
	 * worker.
	 */
	private CountDownLatch startSignal = null;
	
	private CommParameter commParameter;
	private AudioCommParam audioCommParam; 
	private CommParamLoader<AudioCommParam> param;

	public CommandMachine(Context context) {
		mContext = context;

		CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
		BluetoothLog.setBluetoothLog(false);

		commandPack = new ArrayList<CommandCellInterface>();
		pool = Executors.newSingleThreadExecutor();

	}

	private void logD(String iString) {
		if (logCtrl == true) {
			Log.d(this.getClass().getSimpleName(), iString);
		}
	}

	/**
	 * Creates the instance lazily and keeps it until closeDevice clears it; returns null if the
	 * constructor throws.
	 */
	public static synchronized CommandMachine shareInstance(Context context) {
		if (mCommandMachine != null) {
			return mCommandMachine;
		}
		try {
			mCommandMachine = new CommandMachine(context);
		} catch (Exception ex) {
			mCommandMachine = null;
		}
		return mCommandMachine;
	}

	public synchronized void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener,
			boolean enableCom, boolean enableMuxCom, long timeOut_us) {

		CommunicationManagerBase.searchDevices(listener, enableCom,
				enableMuxCom, timeOut_us, mContext);

	}

	public synchronized void stopSearchDev() {
		CommunicationManagerBase.stopSearchDevices();
	}

	public void setLogCtrl(boolean ctrl) {
		logCtrl = ctrl;

		if (logCtrl == true) {
			CommunicationManagerBase.getLogCtrl().setDebugLevel(-1);
			BluetoothLog.setBluetoothLog(true);
		} else {
			CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
			BluetoothLog.setBluetoothLog(false);
		}
	}

	public void breakOpenProcess() {
		if (mCommunicationManagerBase != null) {
			mCommunicationManagerBase.breakOpenProcess();
		}
	}

	/**
	 * Replaces any earlier manager with one for the device's channel; an open result of 0 means
	 * success.
	 */
	public boolean openDeviceSync(DeviceInfo deviceInfo) {

		mCommunicationManagerBase = CommunicationManagerBase.getInstance(
				deviceInfo.getDevChannel(), mContext);
		int result = mCommunicationManagerBase.openDevice(deviceInfo
				.getIdentifier(), null,
				CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
		if (result == 0) {
			return true;
		}
		logD("openDeviceSync Fail = " + result);
		return false;
	}
	
	/**
	 * Loads audio parameters from a per-model XML file on external storage and falls back to the
	 * bundled resource. If both loads return null, commParameter keeps whatever an earlier call
	 * left.
	 */
	public synchronized void openAudioDevice(BasicReaderListeners.OpenDeviceListener listener){

		param = new CommParamLoader<AudioCommParam>("audio");

		String path = new SDCard().getSDCardPath() + "TestApp/"
				+ ProductInfo.getModel() + "/" + ProductInfo.getModel()
				+ ".xml";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			audioCommParam = param.LoadFromFileSystem(path);
			if (audioCommParam == null) {
				audioCommParam = param
						.LoadFromResource(M15_PATH_RESOURCE_STRING);
			}
		} else {
			logD("no sdcard");
			audioCommParam = param
					.LoadFromResource(M15_PATH_RESOURCE_STRING);
		}

		if (audioCommParam != null) {
			logD("openAudioDevice audioCommParam != null");
			commParameter = new CommParameter(audioCommParam,
					CommParameter.CommParamType.TYPE_AUDIOJACK);
		}

		mCommunicationManagerBase = CommunicationManagerBase.getInstance(
				CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, mContext);
		int result = mCommunicationManagerBase.openDevice("", commParameter, null,
				CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
		if (result == 0) {
			listener.openSucc();
		}else{
			listener.openFail();
		}
	}

	/**
	 * Reports -1 to the callback when no device is open or connected.
	 */
	public void updateFirmware(String iPath, DownloadCallback downloadCallback) {

		if (mCommunicationManagerBase == null
				|| mCommunicationManagerBase.isConnected() == false) {
			downloadCallback.onDownloadError(-1);
			return;
		}

		mCommunicationManagerBase.downLoad(iPath, downloadCallback);

	}

	/**
	 * Does nothing unless connected. Shutting the pool interrupts a worker waiting on the latch.
	 * The head cell then gets the two-byte reply 8E11, so its parse reports code 0x8E11 through
	 * its own error listener.
	 */
	public void cancelCommand() {

		if (mCommunicationManagerBase == null
				|| mCommunicationManagerBase.isConnected() == false) {
			return;
		}

		pool.shutdownNow();

		if (commandPack != null) {

			if (commandPack.size() != 0) {
				CommandCellInterface baseCommandCell = commandPack.get(0);

				if (baseCommandCell != null) {
					baseCommandCell.setReceiveData(StringUtil
							.hexStr2Bytes("8E11"));
					baseCommandCell.executeParseReceiveData();
				}
			}
			commandPack.clear();
		}

		mCommunicationManagerBase.cancelExchange();

	}

	public boolean isConnected() {
		if (mCommunicationManagerBase == null) {
			return false;
		}
		return mCommunicationManagerBase.isConnected();
	}

	/**
	 * Clears the singleton even when no device was opened, so the next shareInstance builds a new
	 * machine. Afterwards commandPack is null.
	 */
	public void closeDevice() {
		mCommandMachine = null;
		if (mCommunicationManagerBase == null) {
			return;
		}
		mCommunicationManagerBase.closeDevice();
		mCommunicationManagerBase.closeResource();

		mCommunicationManagerBase = null;

		this.commandPack = null;
		pool.shutdownNow();
	}

	/**
	 * Unlike closeDevice, this keeps the manager and the singleton, so the same object can reopen
	 * the link.
	 */
	public void disconnectLink() {

		pool.shutdownNow();

		if (mCommunicationManagerBase != null) {
			mCommunicationManagerBase.closeDevice();
		}

		if (this.commandPack != null) {
			this.commandPack.clear();
		}
	}

	/**
	 * Sends a fixed frame with exchangeData but no callback, so no reply reaches any cell.
	 */
	public void disconnectLinkUseCmd() {
		pool.shutdownNow();

		if (isConnected()) {
			byte[] sendData = StringUtil.hexStr2Bytes("FFFF0000000000");
			List<Byte> sendList = new ArrayList<Byte>();
			for (int i = 0; i < sendData.length; i++) {
				sendList.add(sendData[i]);
			}
			mCommunicationManagerBase.exchangeData(sendList, 100000L);
		}

		if (this.commandPack != null) {
			this.commandPack.clear();
		}

	}

	/**
	 * With three calls queued, three tasks run in turn and each takes whatever is then at the
	 * head.
	 */
	public void execCommand(BaseCommandCell baseCommandCell) {
		if (isConnected() == false) {
			logD("Device disconnect !!");
			baseCommandCell.processOnError(-3, "通讯未连接!");
			return;
		}

		if (commandPack == null) {
			logD("commandPack == null");
		}

		this.commandPack.add(baseCommandCell);
		logD("ADD new Command to list= " + baseCommandCell.getClass().getName());

		if (pool == null || pool.isShutdown()) {
			pool = Executors.newSingleThreadExecutor();
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				exchangceDataWithMpos();
			}
		});
	}
	

	/**
	 * The timeout is the cell's seconds times 1000; the default 120 gives 120000 ms.
	 */
	private void exchangceDataWithMpos() {

		isRunningCmd = false;

		if (this.commandPack.isEmpty()) {
			logD("commandPack is empty");
			return;
		}

		CommandCellInterface baseCommandCell = this.commandPack.get(0);

		logD("Run Command = " + baseCommandCell.getClass().getName());


		final byte[] sendData = baseCommandCell.toBytes();
		int timeOut = baseCommandCell.getCommandTimeOut() * 1000;

		logD("Send data = " + StringUtil.byte2HexStr(sendData));

		List<Byte> sendList = new ArrayList<Byte>();
		for (int i = 0; i < sendData.length; i++) {
			sendList.add(sendData[i]);
		}

		// The latch is created before sending, so a callback that fires before await still counts
		// it down and await returns at once.
		startSignal = new CountDownLatch(1);

		int result = mCommunicationManagerBase.exchangeData(sendList, timeOut, this);
		if (result != 0) {

			logD("Send failed!!!");
			// On send failure the command is removed from the head of commandPack, so the next
			// queued task takes the following one.
			startSignal = null;
			this.commandPack.remove(0);
			
			baseCommandCell.processOnError(-2, "发送数据失败");
			
			return;
			
		} else {
			isRunningCmd = true;
		}

		// shutdownNow from cancel or disconnect interrupts this wait and the exception is only
		// printed.
		try {
			startSignal.await();
		} catch (Exception e) {
			e.printStackTrace();
		}

		logD("Out Exchange Data with POS");

		isRunningCmd = false;

	}


	@Override
	public void onHealthDataChange(byte[] arg0) {

	}

	/**
	 * A timeout notifies the head and then clears the whole queue; tasks still queued find it
	 * empty and return.
	 */
	@Override
	public void onTimeout() {

		logD("onTimeout");

		if (this.commandPack.isEmpty()) {
			logD("commandPack is empty");
		} else {

			this.commandPack.get(0).processOnTimeOut();
			this.commandPack.clear();

		}

		startSignal.countDown();

	}

	@Override
	public void onSendOK() {

		logD("onSendOK");

		if (this.commandPack.isEmpty()) {
			logD("commandPack is empty");
		} else {

			this.commandPack.get(0).processOnSendOk();

		}

	}

	/**
	 * The raw reply, status word included, goes to the head cell. The head is removed only after
	 * its parse has run.
	 */
	@Override
	public void onReceive(byte[] recvData) {

		logD("Rev data = " + StringUtil.byte2HexStr(recvData));

		if (isRunningCmd == false) {
			logD("Not Running command!!!");
			return;
		}

		if (commandPack == null) {
			logD("commandPack == null");
			return;
		}

		if (this.commandPack.isEmpty()) {
			logD("commandPack is empty");
		} else {

			CommandCellInterface baseCommandCell = this.commandPack.get(0);

			baseCommandCell.setReceiveData(recvData);
			baseCommandCell.executeParseReceiveData();

			this.commandPack.remove(0);
		}

		startSignal.countDown();

	}

	/**
	 * Progress frames go to the head without removing it, since the final reply is still to come.
	 */
	@Override
	public void onProgress(byte[] progressData) {

		logD("on progress data = " + StringUtil.byte2HexStr(progressData));

		if (this.commandPack.isEmpty()) {
			logD("commandPack is empty");
		} else {

			CommandCellInterface baseCommandCell = this.commandPack.get(0);

			baseCommandCell.processOnProgress(progressData);

		}

	}

	/**
	 * Codes 20 and 21 mark link loss. While a command runs, the head gets the error and the queue
	 * is cleared. When idle, a broadcast with deviceState close is sent instead. Codes 12 and 13
	 * return without releasing the latch. Any other code fails only the head.
	 */
	@Override
	public void onError(int errorCode, String desc) {

		logD("onError code = " + errorCode);

		// 链路断开
		if (errorCode == 20 || errorCode == 21) {

			if (isRunningCmd) {
				if (this.commandPack.isEmpty()) {
					logD("commandPack is empty");
				} else {

					this.commandPack.get(0).processOnError(errorCode, desc);
					this.commandPack.clear();

				}
			} else {

				Intent intent = new Intent();
				intent.setAction("com.landicorp.bleBroadcast");
				intent.putExtra("deviceState", "close");
				mContext.sendBroadcast(intent);
				// The idle branch counts down and returns itself, skipping the final countDown;
				// startSignal may still be null if no command has run yet, so it is checked first.
				if (startSignal != null) {
					startSignal.countDown();
				}
				this.commandPack.clear();
				return;

			}

		} else if (errorCode == 12 || errorCode == 13) {
			// 这两个错误码不做处理
			return;
		} else {
			if (this.commandPack.isEmpty()) {
				logD("commandPack is empty");
			} else {

				this.commandPack.get(0).processOnError(errorCode, desc);
				this.commandPack.remove(0);

			}
		}

		// Releases the worker for the running-command link-loss case and the general error case.
		startSignal.countDown();

	}

}
