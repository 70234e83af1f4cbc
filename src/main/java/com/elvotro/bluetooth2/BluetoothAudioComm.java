/*
 * Drives a card-reader device over either Bluetooth or the audio jack, with one shared instance.
 * Each public command builds a frame with FrameBuilder and sends it over the channel chosen by the
 * mode field. It then waits for a reply and passes the bytes to ResponseParser, which fills an
 * ApduResponse. Bluetooth replies, and every exchangeData reply, get a two-byte big-endian length
 * prefix before parsing. When no reply arrives, setChecksumError marks the response and tells the
 * callback. Scanning runs alongside: startScan begins discovery, and the broadcast receiver
 * reports each new device to the scan listener.
 */
package com.elvotro.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvotro.bluetooth.BluetoothChannel;
import com.elvotro.bluetooth.DeviceInfo2;
import com.elvotro.bluetooth.DeviceScanListener;
import com.elvotro.cswiper.CSwiper;
import com.elvotro.cswiper.DecodeResult;
import com.elvotro.cswiper.DeviceListener;
import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance exists at a time: getInstance creates it, and closeResource clears it so the
 * next getInstance builds a fresh one.
 */
public class BluetoothAudioComm {

	public static final String VERSION = "IT_SDK_2.5.0.00_20140326";// 版本

	public static final int MODE_BLUETOOTH = 0;// 蓝牙模式

	public static final int MODE_AUDIO = 1;// 音频模式

	private static final int STATUS_OK = 0;// 成功

	private static final int STATUS_FAIL = -1;// 失败

	/**
	 * Reply wait for commands that carry no device-side timeout (readData, keyed, MAC, tag, status
	 * and ACK reads).
	 */
	private static int TIMEOUT_MS = 5000;// 超时为5000毫秒

	/**
	 * ACK codes go into AckResult.status; receiveAck sets only ACK_OK or ACK_FAIL, while
	 * sendSecureCommand branches on all four.
	 */
	private static int ACK_FAIL = 2;// 应答失败

	private static int ACK_OK = 1;// 响应正确

	private static int ACK_USER_EXIT = 3;// 用户退出

	private static int ACK_NO_RESPONSE = 4;// 无应答

	/**
	 * RESULT codes are written straight into ApduResponse.resultCode on failure paths; sendBlocks
	 * uses RESULT_LRC_ERROR when prepareBlocks rejects the input.
	 */
	private static byte RESULT_NO_RESPONSE = 1;// 无应答

	private static byte RESULT_CHECK_ERROR = -0x01;// 校验和错误0xFF

	private static byte RESULT_USER_EXIT = 10;// 用户退出

	private static byte RESULT_LRC_ERROR = -9;// 数据过长，无法分块

	private  Context context;// 上下文

	private static BluetoothAudioComm instance;// 蓝牙CBC实例

	private CardEventListener callback;// 读卡事件监听

	private  CSwiper audioDevice;// 音频

	private EmptyAudioCallback audioCallback;//音频通讯回调

	private BluetoothAdapter adapter;// 蓝牙适配器

	private BluetoothChannel bluetoothLink;// 蓝牙链接

	/**
	 * Written by prepareBlocks and read by sendBlocks; because it is static, each sendBlocks call
	 * overwrites the values left by the previous one.
	 */
	private static int segmentCount;// 分块序号（0为一块，1为两块）

	private static int keyIndex;// 密钥下表

	/**
	 * Layout of both blocks: byte 0 holds the count of strings in the block, followed by those
	 * strings' encoded bytes back to back.
	 */
	private static byte[] firstBlock;// 蓝牙上一个指令块

	private static byte[] secondBlock;// 蓝牙下一个指令块

	private DeviceScanListener scanListener;// 扫描事件监听

	Logger log;

	/**
	 * startScan resets this list; the receiver skips any found address already in it.
	 */
	private List<String> foundAddresses;// 已经发现的蓝牙地址

	private int mode;// 默认模式为蓝牙模式

	private FrameBuilder commandBuilder;// 发包指令

	ResponseParser parser;// 解析设备回包

	/**
	 * The adapter is switched on if it is off, then the receiver is registered for found, bond,
	 * scan-mode, state and discovery-finished broadcasts, although onReceive acts only on found
	 * and discovery-finished.
	 */
	private BluetoothAudioComm(Context context, CardEventListener callback) {
		this.mode = MODE_BLUETOOTH;
		this.commandBuilder = new FrameBuilder();
		log = Logger.getInstance(BluetoothAudioComm.class);
		this.foundAddresses = new ArrayList<String>();
		this.context = context;
		this.callback = callback;
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (this.adapter != null && !this.adapter.isEnabled()) {
			// enable() only starts turning the adapter on, so it may still be off when the
			// constructor returns; openDevice checks again for that reason.
			this.adapter.enable();
		}
		this.audioCallback = new EmptyAudioCallback();
		this.bluetoothLink = BluetoothChannel.getInstance(
				this.context, new BluetoothCallback());
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.context.registerReceiver(this.receiver, filter);
		IntentFilter filter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.context.registerReceiver(this.receiver, filter2);
		parser = new ResponseParser(null);
	}

	/**
	 * 创建蓝牙CBC实例
	 * 
	 * @param context 上下文
	 * @param callback 读卡事件监听
	 * @return 蓝牙CBC实例
	 */
	public static BluetoothAudioComm getInstance(
			Context context, CardEventListener callback) {
		// After the first call, the context and callback passed here are ignored until
		// closeResource clears instance.
		if (instance == null) {
			instance = new BluetoothAudioComm(context, callback);
		}
		return instance;
	}

	/**
	 * 设置模式（蓝牙|音频）
	 * 
	 * @param mode 蓝牙|音频
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * 关闭设备
	 */
	public void closeDevice() {
		// In any mode other than the two known ones, nothing is stopped.
		if (this.mode == MODE_AUDIO) {// 音频
			log.debug("Audio CloseDevice");
			this.audioDevice.stopSwiping();
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			log.debug("Bluetooth CloseDevice");
			this.bluetoothLink.stopReading();
		}
	}

	/**
	 * 关闭
	 */
	public void closeResource() {
		// Audio mode expects openDevice to have created audioDevice already, since release and
		// unregisterReceivers are called on it directly.
		if (this.mode == MODE_AUDIO) {// 音频
			log.debug("Audio closeResource");
			this.audioDevice.release();
			this.audioDevice.unregisterReceivers();
			this.context.unregisterReceiver(receiver);
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			log.debug("Bluetooth closeResource");
			// Receiver is unregistered in both modes, since the constructor registers it in both
			// modes.
			if (receiver != null) {
				this.context.unregisterReceiver(receiver);
			}
			this.bluetoothLink.release();
		}
		// Clearing the singleton means the next getInstance runs the constructor again, which
		// enables the adapter and registers the receiver once more.
		instance = null;
	}

	/**
	 * 发指令
	 * 
	 * @param command 指令字节数组
	 */
	private synchronized void sendCommand(byte[] command) {
		// Send only; the reply is fetched separately by receiveData, and both methods lock on this
		// object.
		if (this.mode == MODE_AUDIO) {// 音频
			this.audioDevice.sendAudio(command);
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			log.debug("Bluetooth comm_sendcmd");
			this.bluetoothLink.sendPacket(command);
		}
	}

	/**
	 * 接收数据
	 * 
	 * @param timeout 超时时间，单位毫秒
	 * @return 读取到的数据字节数组
	 */
	private synchronized byte[] receiveData(long timeout) {
		// Bluetooth data is prefixed with its length as two bytes, high then low; for a 300-byte
		// reply that gives 1 and 44 (300/256 and 300%256). Audio data is returned as readAudio
		// gives it, with no prefix.
		if (this.mode == MODE_AUDIO) {// 音频
			return this.audioDevice.readAudio(timeout);
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			log.debug("Bluetooth comm_sendcmd");
			byte[] d = this.bluetoothLink.receiveData((int) timeout);
			if (d != null) {
				byte[] resp = new byte[d.length + 2];
				resp[0] = (byte) (d.length / 256);
				resp[1] = (byte) (d.length % 256);
				System.arraycopy(d, 0, resp, 2, d.length);
				return resp;
			}
		}
		return null;
	}

	/**
	 * 交换数据，发数据，接收数据
	 * 
	 * @param command 发送数据命令体
	 * @param timeout 接收超时时间,单位毫秒
	 * @return 接收返回字节数组
	 */
	private synchronized byte[] exchangeData(byte[] command, long timeout) {// 发送并接收
		// Every exchange waits 100 ms before sending; an interrupt is only printed and the send
		// goes ahead.
		try {
			Thread.sleep(100);// 发送前等待
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		log.debug("------elvotro send:"
				+ HexUtil.toHexString(command, 0, command.length));
		// Both channels' replies get the same two-byte length prefix as the Bluetooth branch of
		// receiveData, so the parser sees one format.
		if (this.mode == MODE_AUDIO) {// 音频
			log.debug("Audio exchangeData");
			byte[] d = this.audioDevice.sendAndReceiveAudio(command, timeout);
			if (d != null) {
				byte[] resp = new byte[d.length + 2];
				resp[0] = (byte) (d.length / 256);
				resp[1] = (byte) (d.length % 256);
				System.arraycopy(d, 0, resp, 2, d.length);
				return resp;
			}
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			log.debug("Bluetooth exchangeData");
			byte[] d = this.bluetoothLink.sendAndReceive(
					command, (int) timeout);
			if (d != null) {
				byte[] resp = new byte[d.length + 2];
				resp[0] = (byte) (d.length / 256);
				resp[1] = (byte) (d.length % 256);
				System.arraycopy(d, 0, resp, 2, d.length);
				return resp;
			}
		}
		return null;
	}

	/**
	 * 读取设备数据
	 * 
	 * @return 设备的响应
	 */
	public ApduResponse readData() {
		// A null reply yields a response carrying the checksum-error code. Otherwise the reply is
		// parsed, and the PSAM/terminal fields are extracted only when the parsed data is
		// non-null.
		ApduResponse apduResp = new ApduResponse();
		byte[] data = exchangeData(
				FrameBuilder.readDataCommand,
				TIMEOUT_MS);
		if (data != null) {
			log.debug("read data " + HexUtil.toHexString(data, 0, data.length));
			apduResp = parser.parseResponse(data);// data得到解析后返回的数据
			log.debug("返回结果：" + apduResp.resultCode);
			if (apduResp.data != null) {
				apduResp = parser.parsePsamAndTerminal(apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 发送查询命令
	 * 
	 * @param queryId 查询命令索引
	 * @return 设备返回的响应
	 */
	public ApduResponse sendIndexedCommand(int queryId) {
		// The device gets queryId in the frame, and the host waits (queryId + 3) seconds; for
		// example, queryId 2 gives 5000 ms. onCardRemoved fires right after sending, before any
		// reply.
		sendCommand(this.commandBuilder.buildQueryRequest(queryId));
		this.callback.onCardRemoved();
		ApduResponse apduResp = new ApduResponse();
		byte[] queryData = receiveData(
				(queryId + 3) * 1000);// 接收数据
		if (queryData != null) {
			apduResp = this.parser.parseResponse(queryData);
			if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
				apduResp = this.parser.parsePanAndTracks(
						apduResp.data, apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 发送带金额的命令
	 * 
	 * @param classByte 指令类ID
	 * @param insByte 指令ID
	 * @param amountBytes 交易金额数组
	 * @param timeout 超时时间 单位秒
	 * @return 返回响应
	 */
	public ApduResponse sendCommandWithCount(int classByte, int insByte, byte[] amountBytes, int timeout) {
		// timeout is in seconds and goes to the device inside the frame. The host waits 3 s
		// longer, so 30 gives a receive wait of 33000 ms.
		sendCommand(this.commandBuilder
				.buildQuickPayFrame(classByte, insByte, amountBytes, timeout));
		this.callback.onCardRemoved();
		ApduResponse apduResp = new ApduResponse();
		byte[] qpResponse = receiveData(
				(timeout + 3) * 1000);
		if (qpResponse != null) {
			apduResp = this.parser.parseResponse(qpResponse);
			if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
				// The encrypted track is extracted only when result code 0 came with data;
				// otherwise the plain parsed response is returned.
				apduResp = this.parser.parseEncryptedTrack(
						apduResp.data, apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 发送带会话秘钥的指令
	 * @param classByte 指令类ID
	 * @param insByte 指令ID
	 * @param data 指令体数据
	 * @param sessionKey 会话秘钥
	 * @return 发送指令后设备返回响应
	 */
	public ApduResponse sendKeyedCommand(int classByte, int insByte,
			byte[] data, byte[] sessionKey) {
		// Waits the fixed 5 s; the encrypted payload is copied out only on result code 0 with
		// data.
		sendCommand(this.commandBuilder
				.buildExtFrame(classByte, insByte, data, sessionKey));
		ApduResponse apduResp = new ApduResponse();
		byte[] payloadResponse = receiveData(TIMEOUT_MS);// 5000
		if (payloadResponse != null) {
			apduResp = this.parser.parseResponse(payloadResponse);
			log.debug("返回结果：" + apduResp.resultCode);
			if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
				apduResp = this.parser.copyDataEnc(apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	// 生成MAC
	public ApduResponse getMac(
			int classByte, int insByte, byte[] data, byte[] mac) {
		log.debug("getMAC()");
		// Uses the static buildMacFrame, unlike the other senders that go through the
		// commandBuilder instance.
		sendCommand(FrameBuilder.buildMacFrame(
				classByte, insByte, data, mac));
		ApduResponse apduResp = new ApduResponse();
		byte[] macResponse = receiveData(TIMEOUT_MS);
		if (macResponse != null) {
			apduResp = this.parser.parseResponse(macResponse);
			log.debug("返回结果：" + apduResp.resultCode);
			if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
				apduResp = this.parser.copyMac(apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}
	
	// 校验MAC
	public ApduResponse checkMac(
			int classByte, int insByte, byte[] data, byte[] mac) {
		log.debug("CheckMAC()");
		// Only the result code matters here; no data field is extracted from the reply.
		sendCommand(this.commandBuilder.buildEncryptedFrame(
				classByte, insByte, data, mac));
		ApduResponse apduResp = new ApduResponse();
		byte[] macResponse = receiveData(TIMEOUT_MS);
		if (macResponse != null) {
			apduResp = this.parser.parseResponse(macResponse);
			log.debug("返回的结果：" + apduResp.resultCode);
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 分块指令构建发送
	 * 
	 * @param classByte 指令类ID
	 * @param insByte 指令ID
	 * @param firmwareType 类型参数
	 * @param data 指令发送数据
	 * @param timeout 设备响应超时时间,单位秒
	 * @return ApduResponse
	 */
	private ApduResponse sendPartialCommand(
			int classByte, int insByte, int firmwareType,
			byte[] data, int timeout) {
		// Frame sender used for each block of sendBlocks; firmwareType carries the key index, and
		// the host waits timeout + 3 seconds.
		sendCommand(this.commandBuilder.buildSetFrame(
				classByte, insByte, firmwareType, data));
		ApduResponse apduResp = new ApduResponse();
		byte[] macResponse = receiveData((timeout + 3) * 1000);
		if (macResponse != null) {
			apduResp = this.parser.parseResponse(macResponse);
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 将String转换成GB2312的字节数组，并把前两个字节合并为一个字节，第二个字节写入其余长度
	 * @param input 输入
	 * @return 转换后的字节数组
	 */
	public static byte[] encodeGb2312(String input) {
		// The output has the same length as the encoded input. Byte 0 packs the low nibble of byte
		// 0 (as high nibble) with the low nibble of byte 1, byte 1 becomes the count of remaining
		// bytes, and the rest is copied unchanged. For example, "12AB" encodes to 0x31 0x32 0x41
		// 0x42 and becomes 0x12 0x02 0x41 0x42. Input must encode to at least two bytes.
		byte[] inputBytes;
		try {
			inputBytes = input.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			inputBytes = null;
			e.printStackTrace();
		}
		byte[] output = new byte[inputBytes.length];
		output[0] = (byte) ((inputBytes[0] << 4) | (inputBytes[1] & 0xF));
		output[1] = (byte) (inputBytes.length - 2);
		System.arraycopy(inputBytes, 2, output, 2, inputBytes.length - 2);
		return output;
	}

	/**
	 * 将传进来的字符串编码后分成最多两块（每块最多400字节）
	 * 
	 * @param index 密钥索引
	 * @param inputs 要发送的字符串
	 * @return 能否分块
	 */
	private static boolean prepareBlocks(int index, String[] inputs) {// 准备块
		// The loop keeps a running total of encoded sizes and derives segmentCount as total/400.
		// While the total is under 400, index1 tracks the last string in the first block and
		// dataSize2 that block's byte count. Once the total reaches 400 to 799, index2 counts the
		// strings after index1 and dataSize1 their bytes; 800 or more fails at once. For sizes
		// 150, 200 and 120: index1=1, dataSize2=350, index2=1, dataSize1=120, segmentCount=1.
		int maxBlockSize = 400;// 块最大为400

		// 将字符转成字节数组
		keyIndex = index;
		byte[][] inputBuffers = new byte[inputs.length][];
		for (int i = 0; i < inputs.length; i++) {
			inputBuffers[i] = new byte[inputs[i].length()];
			inputBuffers[i] = encodeGb2312(inputs[i]);
		}

		// 初始化数据
		int dataSize = 0;
		int index1 = -1;
		int dataSize1 = 0;
		int index2 = 0;
		int dataSize2 = 0;
		for (int i = 0; i < inputs.length; i++) {// 遍历字符串
			dataSize = dataSize + inputBuffers[i].length;
			segmentCount = (dataSize / maxBlockSize);
			switch (segmentCount) {
			case 0:
				index1 = i;
				dataSize2 = dataSize;
				break;
			case 1:
				index2 = (i - index1);
				dataSize1 = (dataSize - dataSize2);
				break;
			default:
				return false;
			}

		}
		// j and k are write positions in each block, starting at 1 to leave room for the count
		// byte.
		int j = 1;
		int k = 1;
		for (int i = 0; i <= segmentCount; i++) {
			if (i == 0) {
				// The first block holds strings 0..index1 and is at most 400 bytes including the
				// count byte, since dataSize2 stays under 400.
				firstBlock = new byte[dataSize2 + 1];
				firstBlock[0] = (byte) (index1 + 1);
				for (int l = 0; l <= index1; l++) {
					System.arraycopy(inputBuffers[l], 0, firstBlock, j,
							inputBuffers[l].length);
					j = j + inputBuffers[l].length;
				}
			} else {
				secondBlock = new byte[dataSize1 + 1];
				secondBlock[0] = (byte) index2;
				for (int l = index1 + 1; l <= index2 + index1; l++) {
					System.arraycopy(inputBuffers[l], 0, secondBlock, k,
							inputBuffers[l].length);
					k = k + inputBuffers[l].length;
				}
			}
		}
		boolean flag = true;
		// The second block, including its count byte, must also fit in 400 bytes, or the whole
		// split is rejected.
		if (dataSize1 + 1 <= 400) {
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 分块发送字符串数据
	 * 
	 * @param index 密钥下表
	 * @param inputs 输入字符串数组
	 * @param timeout 接收超时时间,单位秒
	 * @return 发送后返回的ApduResponse
	 */
	public ApduResponse sendBlocks(
			int index, String[] inputs, int timeout) {
		ApduResponse apduResp = new ApduResponse();
		// One block goes as class 1, ins 1. Two blocks go as (1,2) then (2,2), where the first
		// block's reply is discarded and only the second block's reply is returned.
		if (prepareBlocks(index, inputs)) {
			if (segmentCount == 0) {
				apduResp = sendPartialCommand(
						1, 1, keyIndex, firstBlock, timeout);
			} else if (segmentCount == 1) {
				sendPartialCommand(1, 2, keyIndex, firstBlock, timeout);
				apduResp = sendPartialCommand(
						2, 2, keyIndex, secondBlock, timeout);
			}
		} else {
			apduResp.resultCode = RESULT_LRC_ERROR;
		}
		return apduResp;
	}

	/**
	 * 发送带数据的命令
	 * 
	 * @param classByte Apdu指令类ID
	 * @param insByte Apdu指令ID
	 * @param dataEntry 输入的数据
	 * @return 发送命令后返回的响应ApduResponse
	 */
	// 发送带数据命令
	public ApduResponse sendWithData(
			byte[] classByte, byte[] insByte, byte[] dataEntry) {
		// Same as sendWithCode with target device 0.
		return sendWithCode(0, classByte, insByte, dataEntry);
	}

	/**
	 * 发送带目标设备的命令
	 * @param targetDevice 目标设备
	 * @param classByte 发送命令的classByte
	 * @param insByte 发送命令的insByte
	 * @param dataEntry 命令实体
	 * @return 返回响应ApduResponse
	 */
	public ApduResponse sendWithCode(int targetDevice,
			byte[] classByte, byte[] insByte, byte[] dataEntry) {
		sendCommand(FrameBuilder.buildTagFrame(
				targetDevice, classByte, insByte, dataEntry));
		ApduResponse apduResp = new ApduResponse();
		byte[] macResponse = receiveData(TIMEOUT_MS);
		if (macResponse != null) {
			apduResp = this.parser.parseResponse(macResponse);
			log.debug("返回结果：" + apduResp.resultCode);
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	/**
	 * 发送带PIN数据的指令
	 * @param classByte 指令类ID
	 * @param insByte 指令ID
	 * @param pinData pin数据
	 * @param payloadData 发送的数据
	 * @param responseData 附加数据
	 * @param timeout 超时时间,单位秒
	 * @return 设备返回的数据
	 */
	public ApduResponse sendMultiPartCommand(
			int classByte, int insByte,
			byte[] pinData, byte[] payloadData,
			byte[] responseData, int timeout) {
		// onCardReady fires right after sending; on result code 0 with data, the PIN block is
		// extracted from the reply.
		sendCommand(this.commandBuilder.buildTwoFieldFrame(
				classByte, insByte, pinData, payloadData,
				responseData, timeout));
		this.callback.onCardReady();
		ApduResponse apduResp = new ApduResponse();
		byte[] MultiPart = receiveData(
				(timeout + 3) * 1000);
		if (MultiPart != null) {
			apduResp = this.parser.parseResponse(MultiPart);
			log.debug("返回结果：" + apduResp.resultCode);
			if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
				apduResp = this.parser.parsePin(
						apduResp.data, apduResp);
			}
		} else {
			setChecksumError(apduResp);
		}
		return apduResp;
	}

	
	/**
	 * 发送需要先收到ACK应答的指令
	 * 
	 * @param targetDevice 目标设备
	 * @param classByte 指令类ID
	 * @param insByte 指令ID
	 * @param lockOption 选项
	 * @param pinFlag PIN标志
	 * @param pinData pin数据
	 * @param encryptedData 加密数据
	 * @param keyIndex 密钥数据
	 * @param timeout 超时时间,单位秒
	 * @return 设备返回的数据
	 */
	public ApduResponse sendSecureCommand(
			int targetDevice, int classByte,
			int insByte, int lockOption,
			byte pinFlag, byte[] pinData,
			byte[] encryptedData, byte[] keyIndex,
			int timeout) {
		// Runs in two phases. First it sends and waits up to 5 s for an ACK. Only ACK_OK goes on
		// to wait the full timeout + 3 seconds for the result. Every exit unpauses audio in audio
		// mode.
		byte[] commandFrame = this.commandBuilder
				.buildControlFrame(targetDevice,
						classByte, insByte, lockOption, pinFlag,
						pinData, encryptedData, keyIndex, timeout);
		ApduResponse apduResp = new ApduResponse();
		AckResult ack = sendAndReceiveAck(commandFrame);
		if (ack.status == ACK_NO_RESPONSE) {
			apduResp.resultCode = RESULT_NO_RESPONSE;
			log.error("没有收到应答信息");
			if (this.mode == MODE_AUDIO) {// 音频模式
				this.audioDevice.setAudioPaused(false);
			}
			return apduResp;
		} else if (ack.status == ACK_USER_EXIT) {
			apduResp.resultCode = RESULT_USER_EXIT;
			log.error("用户退出");
			if (this.mode == MODE_AUDIO) {// 音频模式
				this.audioDevice.setAudioPaused(false);
			}
			return apduResp;
		} else if (ack.status == ACK_FAIL) {
			// ACK_FAIL with no data means nothing arrived at all. With data, the reply was a
			// device error, so it is parsed and returned as the result.
			if (ack.data == null) {
				apduResp.resultCode = RESULT_CHECK_ERROR;
				this.callback.onStatus(
						STATUS_FAIL, "应答信息校验和错误");
				log.error("应答信息校验和错误");
				if (this.mode == MODE_AUDIO) {// 音频模式
					this.audioDevice.setAudioPaused(false);
				}
				return apduResp;
			}
			apduResp = this.parser.parseResponse(ack.data);
			log.debug("应答信息错误，应答结果为" + HexUtil.describeResult(apduResp.resultCode));
			if (this.mode == MODE_AUDIO) {// 音频模式
				this.audioDevice.setAudioPaused(false);
			}
			return apduResp;
		} else {
			// onFinish fires after the ACK and before the result wait begins.
			this.callback.onFinish();
			byte[] macResponse = receiveData(
					(timeout + 3) * 1000);
			if (macResponse != null) {
				apduResp = this.parser.parseResponse(macResponse);
				if ((apduResp.data != null) && (apduResp.resultCode == 0)) {
					// The card response is parsed in a form chosen by targetDevice.
					apduResp = this.parser.parseCardResponseCompact(targetDevice,
							apduResp.data, apduResp);
				}
			} else {
				setChecksumError(apduResp);
			}
			if (this.mode == MODE_AUDIO) {// 音频模式
				this.audioDevice.setAudioPaused(false);
			}
			return apduResp;
		}
	}

	/**
	 * 状态查询
	 * 
	 * @return ApduResponse
	 */
	public ApduResponse sendStatusQuery() {
		// Like the other fixed-timeout commands, but it also unpauses audio in audio mode.
		sendCommand(FrameBuilder.statusQueryCommand);
		ApduResponse apduResp = new ApduResponse();
		byte[] macResponse = receiveData(
				TIMEOUT_MS);
		if (macResponse != null) {
			apduResp = this.parser.parseResponse(macResponse);
		} else {
			setChecksumError(apduResp);
		}
		if (this.mode == MODE_AUDIO) {// 音频模式
			this.audioDevice.setAudioPaused(false);
		}
		return apduResp;
	}
	
	/**
	 * 取消指令
	 */
	public void cancelLastCommand() {
		try {
			log.error("撤销上次命令");
		} catch (Exception e) {
		}
	}
	
	/**
	 * ACK响应
	 * @param command 要发送的指令
	 * @return ACK响应
	 */
	private AckResult sendAndReceiveAck(byte[] command) {// 发送并接收ACK
		// The initial AckResult is replaced by the one receiveAck builds.
		AckResult result = new AckResult();
		sendCommand(command);
		result = receiveAck();
		return result;
	}

	/**
	 * 接受ACK响应
	 * 
	 * @return ACK返回
	 */
	private AckResult receiveAck() {// 接收ACK
		AckResult result = new AckResult();
		// data is kept even on failure, so sendSecureCommand can parse a device error reply.
		byte[] data = receiveData(TIMEOUT_MS);
		result.data = data;
		if (data == null) {
			log.error("recv ack null");
			result.status = ACK_FAIL;
		} else {
			int status = this.parser.getStatus(data);
			// A status byte of -128 (0x80 as unsigned) from getStatus is the only value accepted
			// as a positive ACK.
			if (status == -128) {
				log.error("recv ack ok");
				result.status = ACK_OK;
			} else {
				log.error("recv ack false");
				result.status = ACK_FAIL;
			}
		}
		return result;
	}

	/**
	 * 校验码错误
	 * 
	 * @param apduResp
	 */
	private void setChecksumError(ApduResponse apduResp) {
		if (apduResp != null) {
			// Result code -1 is set and onStatus is sent with code 2, which differs from the
			// STATUS_FAIL constant used elsewhere.
			apduResp.resultCode = ResponseParser.BYTE_MINUS_ONE;
			this.callback.onStatus(2, "数据校验和错误");
			log.debug("返回结果" + HexUtil.describeResult(apduResp.resultCode));
			log.error("校验和错误");
		}
	}

	/**
	 * 超时
	 * 
	 * @param apduResp
	 */
	private void setTimeout(ApduResponse apduResp) {
		if (apduResp != null) {
			apduResp.resultCode = ResponseParser.BYTE_ONE;
			this.callback.onCardInserted();
			log.debug("返回结果" + HexUtil.describeResult(apduResp.resultCode));
			log.error("命令处理超时");
		}
	}

	/**
	 * 用户退出
	 * 
	 * @param apduResp
	 */
	private void setUserExit(ApduResponse apduResp) {
		if (apduResp != null) {
			apduResp.resultCode = ResponseParser.BYTE_TEN;
			this.callback.onCardInserted();
			log.debug("返回结果" + HexUtil.describeResult(apduResp.resultCode));
			log.error("用户退出");
		}
	}

	/**
	 * 选择模式
	 * 
	 * @return 蓝牙|音频
	 */
	public int getMode() {
		return this.mode;
	}

	/**
	 * 是否准备完毕
	 * 
	 * @return 准备好为true，否则为false
	 */
	public boolean isReady() {
		// Audio readiness means a headset is plugged in, and Bluetooth readiness means the link is
		// connected; any other mode reports false.
		if (this.mode == MODE_AUDIO) {// 打开音频
			return this.audioDevice.isHeadsetPresent();// 判断是否有耳机
		} else if (this.mode == MODE_BLUETOOTH) {// 蓝牙打开
			return this.bluetoothLink.isConnected();
		}
		return false;
	}

	/**
	 * 获取读卡事件监听
	 * 
	 * @return 事件监听
	 */
	public CardEventListener getCallback() {
		return this.callback;
	}

	/**
	 * 打开设备
	 * 
	 * @param bluetoothAddr 打开指定的蓝牙地址的设备
	 * @return 成功为0，失败为-1
	 */
	public int openDevice(String bluetoothAddr) {
		// Audio mode waits 100 ms, takes the CSwiper instance with the empty callback, registers
		// its receivers and returns connectDevice's result. Bluetooth mode returns 0 on connect
		// and -1 otherwise, and any other mode returns -1.
		if (this.mode == MODE_AUDIO) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			this.audioDevice = CSwiper.getInstance(
					this.context, this.audioCallback);
			log.debug("Audio openDevice");
			this.audioDevice.registerReceivers();
			return this.audioDevice.connectDevice();
		} else if (this.mode == MODE_BLUETOOTH) {
			log.debug("Bluetooth openDevice" + bluetoothAddr);
			// After enable(), only 200 ms is allowed before connecting.
			if (!this.adapter.isEnabled()) {// 不可以用的话
				this.adapter.enable();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Running discovery is cancelled first, because Android advises stopping discovery
			// before opening a connection.
			if ((this.adapter != null)
					&& (this.adapter.isDiscovering())) {// 是否取消搜索蓝牙
				this.adapter.cancelDiscovery();
			}
			if (this.bluetoothLink.connect(bluetoothAddr)) {// 是否连接蓝牙成功
				return 0;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * 开始扫描
	 * 
	 * @param listener 扫描事件监听
	 */
	public void startScan(DeviceScanListener listener) {
		// Scanning is Bluetooth-only; found devices reach the listener through the receiver, and
		// discovery end through onDiscoveryFinished.
		if (this.mode == MODE_BLUETOOTH) {// 蓝牙
			this.scanListener = listener;// 将监听实例对象对象传给接口
			this.foundAddresses = new ArrayList<String>();
			if (this.adapter != null) {
				this.adapter.startDiscovery();
			}// 搜索蓝牙
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		if ((this.mode == MODE_BLUETOOTH) && (this.adapter != null)) {// 蓝牙
			this.adapter.cancelDiscovery();// 取消搜索
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();// 从intent中取得广播
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 判断广播是否属于“搜索到”
				// 取得蓝牙设备，名称和地址有效时通知扫描监听
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device is reported only if its address is not yet in foundAddresses, its
				// address is non-empty, and its name is longer than three characters.
				if (foundAddresses.indexOf(device.getAddress()) == -1) {
					log.debug("找到一个蓝牙设备  " + device.getName()
							+ "--" + device.getAddress());
					if ((device.getName() != null)
							&& (device.getAddress() != null)
							&& (device.getAddress().length() > 0)
							&& (device.getName().length() > 3)) {
						DeviceInfo2 info = new DeviceInfo2();
						if (scanListener != null) {
							info.setNameAndAddress(device.getName(),
									device.getAddress());
							scanListener.onDeviceFound(info);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				log.debug("ACTION_DISCOVERY_FINISHED");
				if (scanListener != null) {
					scanListener.onDiscoveryFinished();
				}
			}
		}
	};

	/**
	 * 获取SDK的版本号
	 * 
	 * @return 返回版本号字符串
	 */
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Every method is empty; audio replies are taken from the return values of readAudio and
	 * sendAndReceiveAudio instead.
	 */
	class EmptyAudioCallback implements DeviceListener {
		@Override
		public void onReady() {}

		@Override
		public void onError(int errorCode, String errorMessage) {}

		@Override
		public void onFrame(int type, byte[] data, byte[] decrypted) {}

		@Override
		public void onResponse(DecodeResult r) {}

		@Override
		public void onRecord(String track1, String track2, String track3,
				int errorCode1, int errorCode2, int errorCode3,
				String formatName, String maskedAccount,
				String customerName, String maskedAccount2,
				String sequenceNumber, String expiryDate, int serviceCode,
				byte[] rfu1, byte[] rfu2, byte[] rfu3) {}

		@Override
		public void onTimeout() {}

		@Override
		public void onRetry() {}

		@Override
		public void onComplete() {}

		@Override
		public void onIdle() {}

		@Override
		public void onRecording() {}

		@Override
		public void onDecoding() {}

		@Override
		public void onConnected() {}

		@Override
		public void onProgress() {}

		@Override
		public void onClosed() {}
	}

	/**
	 * Only logs; Bluetooth replies are taken from the return values of receiveData and
	 * sendAndReceive instead.
	 */
	class BluetoothCallback implements DataCallback {
		@Override
		public void onData(byte[] data) {
			BluetoothAudioComm.this.log.debug("------elvotro Bluetooth onReceive :" + HexUtil.toHexString(data, 0, data.length));
		}

		@Override
		public void onTimeout() {
			BluetoothAudioComm.this.log.debug("Bluetooth send timeout");
		}

		@Override
		public void onError(int errorCode, String errorMessage) {}
	}

	/**
	 * status starts as ACK_FAIL; data holds the raw reply, or null when nothing arrived.
	 */
	public class AckResult {
		byte[] data;

		int status = BluetoothAudioComm.ACK_FAIL;
	}
}
