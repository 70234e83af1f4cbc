/*
 * Adapts a Bluetooth card-reader terminal to the PosManager interface. Each public interface
 * method calls the inner DeviceCommandHandler, which drives PosController or sends encoded
 * messages through MessageChannel, and the outer method then fires the matching PosManagerDelegate
 * success callback. Command failures go to the delegate's onReceiveErrorCode with a numeric type
 * and a message. Bluetooth discovery results arrive through a registered broadcast receiver and
 * are posted to a main-thread Handler before reaching the delegate. The delegate is a static field
 * shared by every instance, and the card number from the last successful read is kept so
 * getCardNumber can hand it back later.
 */
package com.mf.mpos.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.bluetooth.MposContext;
import com.mf.mpos.card.FirmwareSource;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.FlagResponse;
import com.mf.mpos.g.response.FlaggedText;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.Reply;
import com.mf.mpos.g.response.ReadyResponse;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.SwiperInfo;
import com.mf.mpos.g.response.ByteBlock;
import com.mf.mpos.g.response.ByteBlockTwo;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.g.response.Payload;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.message.MessageChannel;
import com.mf.mpos.util.ByteUtils2;
import com.zfzf.depend.PosManager;
import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;
import com.zfzf.depend.entity.EMVOnlineData;
import com.zfzf.depend.entity.InputInfoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class BluetoothPosManager implements PosManager {

	public final static String TAG = "MFPosManager";

	/**
	 * Shared instance created lazily by getInstance. The constructor is also public, and every
	 * construction replaces the static delegate and PosController.deviceListener.
	 */
	public static BluetoothPosManager instance;
	private final Context context;
	/**
	 * MposContext gets its own DeviceCommandHandler, separate from commands below, and receives
	 * the main-thread handler after it is built.
	 */
	private final MposContext connection;
	private final DeviceCommandHandler commands;
	private DeviceScanReceiver scanReceiver;
	private Handler handler = null;
	/**
	 * Static, so the anonymous device listener and the scan receiver always use whichever delegate
	 * getInstance or the constructor set most recently.
	 */
	private static PosManagerDelegate delegate;
	/**
	 * Primary account number from the last valid readCard2. It starts empty and is not cleared
	 * when a later read fails, so getCardNumber returns the previous value or an empty string.
	 */
	private String cardNumber = "";

	/**
	 * 单例获取SDK对象
	 */
	public static BluetoothPosManager getInstance(Context context, PosManagerDelegate delegate) {
		// The instance is built only once, but the delegate is replaced on every call, so the
		// newest caller receives all callbacks.
		if (instance == null) {
			instance = new BluetoothPosManager(context, delegate);
		}
		BluetoothPosManager.delegate = delegate;
		return instance;
	}

	public BluetoothPosManager(Context context, PosManagerDelegate delegate) {
		super();
		// Configures the shared PosController for Bluetooth connections before this object sets
		// its listener on it.
		PosController.initializeWithManufacturer(context, ProtocolConstants.ConnectionType.BLUETOOTH ,16);
		this.context = context;
		BluetoothPosManager.delegate = delegate;
		// The receiver is registered on the application context, so it is tied to the application
		// rather than to the context passed in.
		this.registerDeviceReceiver();
		// Handler on the main looper: discovery results and the scan timeout both run on the main
		// thread.
		handler = new Handler(context.getMainLooper());
		this.connection = new MposContext(new DeviceCommandHandler(), context);
		this.connection.handler = handler;
		this.commands = new DeviceCommandHandler();
		/**
		 * 监听回调
		 */
		PosController.deviceListener = new PosController.DeviceListener(){

			@Override
			public void onDevicePlugIn(String address) {
				Log.i(TAG, "listener device_Plugin "+address);
			}

			@Override
			public void onDevicePlugOut(String address) {
				Log.i(TAG, "listener device_Plugout "+address);
				// An unplug is reported to the delegate as a disconnect. A plug-in is only logged,
				// because connectBluetoothDevice reports successful connections itself.
				BluetoothPosManager.delegate.onDeviceDisConnected();
			}
			
		};
	}

	private void log(String message) {
		Log.v(TAG, message);
	}

	/**
	 * Handles the broadcasts registered in registerDeviceReceiver. Only ACTION_FOUND leads to any
	 * work, ACL disconnects are received but ignored, and any exception thrown inside is
	 * swallowed.
	 */
	class DeviceScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						String name = device.getName();
						String address = device.getAddress();
						log("找到蓝牙设备 " + name + " " + address);
						// The delegate callback is posted to the main looper instead of running
						// inside the broadcast call.
						handler.post(new Runnable() {
							public void run() {
								delegate.onScannerResult(device);
							}
						});
					}
				}
				else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				}
			}
			catch (Exception ex) {
			}
		}
	}

	private void registerDeviceReceiver() {
		try {
			this.scanReceiver = new DeviceScanReceiver();
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			this.context.getApplicationContext().registerReceiver(this.scanReceiver, intentFilter);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reverses registerDeviceReceiver. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is caught and printed.
	 */
	void unregisterDeviceReceiver() {
		try {
			this.context.getApplicationContext().unregisterReceiver(this.scanReceiver);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs each device operation synchronously and returns a result or null, false or an empty
	 * string. Failures are reported here, so the outer methods only need to fire success
	 * callbacks.
	 */
	private class DeviceCommandHandler {

		/**
		 * Passes an error type and text to the delegate. The type number tells the caller which
		 * operation failed, such as 5 for device info or 11 for card reading.
		 */
		public void reportError(int type, String errorDescription) {
			delegate.onReceiveErrorCode(type, errorDescription);
		}

		/**
		 * 连接设备
		 */
		public void connect(String address) {
			// Discovery is cancelled before connecting, because an active Bluetooth scan slows
			// down connection attempts.
			stopScan();
			PosController.connectDevice(address);
		}

		/**
		 * 断开连接
		 */
		public void disconnect() {
			PosController.disconnectDevice();
		}

		/**
		 * 获取终端设备信息
		 */
		public DeviceInfoEntity readDeviceInfo() {
			// Only a NOERROR reply is mapped. Its version, status and serial fill the KSN,
			// battery-percentage and firmware fields, and the device type is fixed at 0.
			final VersionResponse versionResponse = PosController.loadDeviceInfo();
			if (versionResponse.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
				DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
				deviceInfoEntity.setDeviceType(0);
				deviceInfoEntity.setKsn(versionResponse.version);
				deviceInfoEntity.setCurrentElePer(versionResponse.status);
				deviceInfoEntity.setFirmwareVer(versionResponse.serial);
				return deviceInfoEntity;
			}
			reportError(5, "获取设备信息错误");
			return null;
		}

		/**
		 * Uses the platform's default RSA transformation. Any failure is printed and gives null
		 * instead of throwing.
		 */
		public byte[] rsaEncrypt(byte[] bytes, PublicKey publicKey) {
			Cipher cipher;
			try {
				cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				return cipher.doFinal(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Builds an RSA public key from a hex modulus with the fixed public exponent 0x010001
		 * (65537). The unsigned hex string always parses as a positive BigInteger.
		 */
		public PublicKey buildPublicKey(String modulus) throws NoSuchAlgorithmException, InvalidKeySpecException {
			BigInteger publicExponent = new BigInteger("010001", 16);
			BigInteger publicMudlus = new BigInteger(modulus, 16);
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(publicMudlus, publicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
		}

		/**
		 * 获取传输session密钥
		 *
		 * @param publicKeyModule
		 * @return 会话密钥数据与V1拼接的十六进制串，失败时为空串
		 */
		public String getSessionKey(String publicKeyModule) {
			try {
				// The hex modulus is sent to the terminal as raw bytes in one encoded message, and
				// the reply fields are then read by their numeric tags.
				byte[] pubkey = ByteUtils2.hexStringToBytes(publicKeyModule);
				ByteUtils2.logBytes(TAG, "pubkey", pubkey);
				Encoder encoder = new Encoder(36884);
				encoder.putBytes(pubkey);
				ApduMessage result = MessageChannel.send(encoder);
				ProtocolConstants.ErrorCode errorCode = result.getErrorCode();
				if (errorCode == ProtocolConstants.ErrorCode.NOERROR) {
					byte[] encV1 = result.getField(4);
					byte[] sessionKeyData = result.getField(128);
					// The result is sessionKeyData hex followed by encV1 hex. For example, bytes
					// {0xAB} and {0x01} give "AB01".
					return ByteUtils2.bytesToHex(sessionKeyData) + ByteUtils2.bytesToHex(encV1);
				}
				else {
					reportError(14, errorCode.getMessage());
				}
			} catch (Exception e) {
				reportError(6, e.getMessage());
			}
			// An empty string signals failure. getTransportSessionKey checks the length and skips
			// the callback in that case.
			return "";
		}

		public CardInfoEntity readCard2(CardReadEntity cardReadEntity) {
			TransactionRequest request = new TransactionRequest();
			request.setAutoConfirm(false);
			// Trade type 1 is labelled as a card-number query and 0 as a sale. Other values leave
			// the label unset.
			if(cardReadEntity.getTradeType() == 1){
				request.setLabel("获取卡号");
			}else if(cardReadEntity.getTradeType() == 0){
				request.setLabel("消费");
			}
			// The timeout is narrowed to a byte, so 200 becomes -56 and 300 wraps to 44.
			request.setWaitTime((byte) cardReadEntity.getTimeout());
			// The amount must be a decimal integer string. An empty or non-numeric amount throws
			// NumberFormatException out of readCard.
			request.setAmount(Long.parseLong(cardReadEntity.getAmount()));
			request.setNeedReceipt(cardReadEntity.isSupportFallback());
			// Only trade type 0 selects the sale function. Every other type, including 1, requests
			// a balance transaction.
			request.setFunc(cardReadEntity.getTradeType() == 0 ? ProtocolConstants.TransFunc.FUNC_SALE : ProtocolConstants.TransFunc.FUNC_BALANCE);
			ReadCardResult2 readCardResult = PosController.processTransaction(request);
			if (readCardResult.isValidCard()) {
				// Stored first so getCardNumber can return it after this call.
				cardNumber = readCardResult.pan;
				CardInfoEntity cardInfoEntity = new CardInfoEntity();
				cardInfoEntity.setCardNumber(readCardResult.pan);
				// Reader card types 1, 2 and 3 become entity types 0, 1 and 2. Any other code is
				// copied unchanged.
				if (readCardResult.cardType == 1) {
					cardInfoEntity.setCardType(0);
				} else if (readCardResult.cardType == 2) {
					cardInfoEntity.setCardType(1);
				} else if (readCardResult.cardType == 3) {
					cardInfoEntity.setCardType(2);
				} else {
					cardInfoEntity.setCardType(readCardResult.cardType);
				}
				// 磁道
				cardInfoEntity.setTrack1("");
				// Padding happens only when both the reported length and the string length are
				// odd. For example, a 37-digit track 2 gets a trailing F, making 38 characters, a
				// whole number of bytes.
				if(readCardResult.track2Len%2==1 && readCardResult.track2.length()%2==1){
					readCardResult.track2+="F";//如果数据是奇数，这里要先给加一个F
				}
				if(readCardResult.track3Len%2==1 && readCardResult.track3.length()%2==1){
					readCardResult.track3+="F";//如果数据是奇数，这里要先给加一个F
				}
				cardInfoEntity.setTrack2(readCardResult.track2);
				// A null track 3 is stored as an empty string rather than null.
				if(readCardResult.track3 == null)
					cardInfoEntity.setTrack3("");
				else
					cardInfoEntity.setTrack3(readCardResult.track3);
				// 有效期
				cardInfoEntity.setExpDate(readCardResult.expiry);
				// 加密后的密码
				cardInfoEntity.setEncryptPin(readCardResult.pinBlock);
				cardInfoEntity.setCsn(readCardResult.panSerial);
				cardInfoEntity.setIc55Data(readCardResult.icData);

				// 终端信息
				SwiperInfo swiperInfo = PosController.queryTerminalInfo(readCardResult.pan);
				cardInfoEntity.setTusn(swiperInfo.tusn);
				cardInfoEntity.setEncryptedSN(swiperInfo.sndata);
				cardInfoEntity.setKsn(swiperInfo.random);
				cardInfoEntity.setDeviceType("03");
				return cardInfoEntity;
			}else if(!readCardResult.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)){
				reportError(11, "刷卡错误");
			}else{
				switch (readCardResult.cardType) {
				case 5:
					reportError(11, "读卡超时");
					break;
				case 6:
					reportError(11, "读卡失败");
					break;
				case 0:
					reportError(13, "取消读卡");
					break;
				}
			}
			return null;
		}

		public Boolean addAid2(String aidEntry) {
			// The whole hex string is converted and sent as one ADD record, and any failure
			// message comes from the result code.
			byte[] aid = ByteUtils2.hexToBytes(aidEntry, aidEntry.length(), 0);
			final ByteBlock byteBlock  = PosController.sendFileBlock(ProtocolConstants.ListOperation.ADD, aid);
			if (byteBlock.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				return true;
			}
			reportError(9, byteBlock.resultCode.getMessage());
			return false;
		}

		/**
		 * Same flow as addAid2, but it goes through the record-list chunk command and reports
		 * error type 10.
		 */
		public Boolean addRid2(String ridEntry) {
			byte[] rid = ByteUtils2.hexToBytes(ridEntry, ridEntry.length(), 0);
			ByteBlockTwo byteBlock  =  PosController.sendFileChunk(ProtocolConstants.RecordListOperation.ADD,rid);
			if (byteBlock.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				return true;
			}
			reportError(10, byteBlock.resultCode.getMessage());
			return false;
		}

		public Boolean updateMasterKey2(String key) {
			// The key string is sliced by hex-character offsets: 0–15 is the key, 16–31 its check
			// block and 32–39 a short check value, so the full input is 40 characters.
			final byte[] key16 = ByteUtils2.hexRangeToBytes(key, 0, 16, 0);
			final byte[] key16Kcv = ByteUtils2.hexRangeToBytes(key, 16, 16, 0);
			final byte[] key8Kcv = ByteUtils2.hexRangeToBytes(key, 32, 8, 0);


			// Written as the key-encryption key at index 0. Success needs both a NOERROR code and
			// the device's success flag.
			Payload payload = PosController.sendOnlineCheck(ProtocolConstants.KeyKind.KEK,ProtocolConstants.KeyIndex.INDEX0,ProtocolConstants.SignalMode.DOUBLE,key16,key16Kcv,key8Kcv);
			if (payload.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				if(payload.success){
					return true;
				}else{
					reportError(7, "更新主密钥错误");
				}
			} else {
				reportError(7, payload.resultCode.getMessage());
			}
			return false;
		}

		public Boolean updateWorkingKey2(String key) {
			int klen = key.length();
			Log.w(TAG, "updateWorkingKey: klen="+klen );
			byte[] pek16=null,macKey16=null,macKey4=null,tdk16=null;
			// The first 40 hex characters always become pek16, whatever the total length is.
			pek16 = ByteUtils2.hexRangeToBytes(key, 0, 40, 0);
			int curPos = 40;
			ProtocolConstants.MagSignalMode mode = ProtocolConstants.MagSignalMode.DOUBLE;

			// For lengths 64 and 104, the MAC parts sit at characters 40–55 and 56–63, and curPos
			// moves to 64. A 104-character key then takes the tdk from 64–103.
			if (klen == 64 || klen == 104) {
				macKey16 = ByteUtils2.hexRangeToBytes(key, 40, 16, 0);
				macKey4 = ByteUtils2.hexRangeToBytes(key, 56, 8, 0);
				curPos = 64;
			}

			// For lengths 80 and 120, the code reads 16 characters at 40 and 8 at 72, leaving
			// curPos at 80. For example, with 120 the tdk is read from characters 80–119.
			if (klen == 80 || klen == 120) {
				macKey16 = ByteUtils2.hexRangeToBytes(key, curPos, 16, 0);
				curPos += 32;
				macKey4 = ByteUtils2.hexRangeToBytes(key, curPos, 8, 0);
				curPos += 8;
			}


			if (klen == 120 || klen == 104) {
				tdk16 = ByteUtils2.hexRangeToBytes(key, curPos, 40, 0);
			}

			// Without a tdk the buffer is 40 bytes: pek in 0–19 and the MAC parts in 20–39. With a
			// tdk it grows to 60 bytes, the tdk goes in 40–59 and the mode becomes DOUBLEMAG.
			byte[] keyData = new byte[40];
			if (tdk16 != null) {
				mode = ProtocolConstants.MagSignalMode.DOUBLEMAG;
				keyData = new byte[60];
			}
			ByteUtils2.copyBytes(keyData, 0, pek16, 0, 20);
			ByteUtils2.copyBytes(keyData, 20, macKey16, 0, 8);
			ByteUtils2.copyBytes(keyData, 28, macKey16, 0, 8);
			ByteUtils2.copyBytes(keyData, 36, macKey4, 0, 4);
			if (tdk16 != null) {
				ByteUtils2.copyBytes(keyData, 40, tdk16, 0, 20);
			}

			FlagResponse flagResponse = PosController.prepareCardOperation(ProtocolConstants.KeyIndex.INDEX0, mode, keyData, keyData.length);
			if (flagResponse.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				if(flagResponse.success){
					return true;
				}else{
					reportError(8, "更新工作密钥错误");
				}
			} else {
				reportError(8, flagResponse.resultCode.getMessage());
			}

			return false;
		}

		public Boolean writeBackIcCard(EMVOnlineData emvOnlineData) {
			String field55 = emvOnlineData.getOnlineData();
			byte[] data = ByteUtils2.hexToBytes(field55, field55.length(), 0);
			// Approval is sent as true only for host response code "00". The field-55 hex is sent
			// as bytes, and success also needs the device to report SUCC.
			Reply reply = PosController.sendCardDecision(emvOnlineData.getResponseCode().equals("00"), data, data.length);
			if (reply.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				if(reply.info.equals(ProtocolConstants.AuthResult.SUCC)){
					return true;
				}else{
					reportError(16, "回写IC卡信息错误");
				}
			} else {
				reportError(16, reply.resultCode.getMessage());
			}
			return false;
		}

		public String calculateMac2(String data) {
			byte[] bytes = ByteUtils2.hexToBytes(data, data.length(), 0);
			// The hex input is MACed on the device with the UPAY algorithm. The MAC comes back in
			// the sessionKey field and is returned as hex, or null on error.
			SessionKeyResponse sessionKeyResponse = PosController.sendEncryptedData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY,bytes,bytes.length);
			if (sessionKeyResponse.resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
                return ByteUtils2.bytesToHex(sessionKeyResponse.sessionKey);
			} else {
				reportError(18, sessionKeyResponse.resultCode.getMessage());
			}

            return null;
		}

		public Boolean generateQrCode(int indexOfLcd0, String data) {
			// The QR payload is built and sent in one expression. Only the result code decides
			// success.
			if (PosController.sendSecureData(56, indexOfLcd0, PosController.buildQrCodeData(56, data)).resultCode.equals(ProtocolConstants.ErrorCode.NOERROR)) {
				return true;
			} else {
				reportError(20, "生成二维码失败");
				return false;
			}
		}

		public Boolean updateFirmware2(String fileName){
			FileInputStream file = null;
			// If opening the file fails, file stays null and error type 19 is reported. Otherwise
			// the stream goes to PosController wrapped in FirmwareStreamSource.
			try {
				file = new FileInputStream(fileName);
				file.available();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (file == null) {
				reportError(19, "文件打开失败:" + fileName);
			} else {
				// A failed update returns false without any error callback.
				if (PosController.updateFirmwareStream(new FirmwareStreamSource(file)).isSuccess()) {
					return true;
				}
			}
			return  false;
		}

		/**
		 * Turns an InputStream into a FirmwareSource, passing reads straight through and turning
		 * progress counts into a fraction.
		 */
		public class FirmwareStreamSource implements FirmwareSource {

			InputStream stream;

			public FirmwareStreamSource(InputStream stream) {
				super();
				this.stream = stream;
			}

			@Override
			public void onProgress(int total, int finished) {
				// Casting before dividing keeps the fraction: 50 of 200 gives 0.25. A total of 0
				// gives NaN or Infinity rather than an exception.
				delegate.onUpdateFirmwareProcess(((float) finished / total));
			}

			@Override
			public int available() throws IOException {
				return this.stream.available();
			}

			@Override
			public int read(byte[] buffer, int offset, int len) throws IOException {
				return this.stream.read(buffer, offset, len);
			}
		}

		public Boolean isBatterySufficient() {
			VersionResponse versionResponse = PosController.loadDeviceInfo();
			// Uses the same status field that readDeviceInfo maps to battery percentage. Values
			// above 2 count as sufficient.
			return versionResponse.status > 2;
		}

		public String readInput(InputInfoEntity inputInfoEntity) {
			// Input type 1 asks the device for a PIN bound to the PAN, and type 0 asks for an
			// amount. Any other type returns an empty string.
			if (inputInfoEntity.getInputType() == 1) {
				Transaction transaction = PosController.requestConfirmation((byte) 12, (byte) inputInfoEntity.getTimeout(), inputInfoEntity.getPan());
				if (transaction.result == ProtocolConstants.WaitResult.OK) {
					if (transaction.pinLength == 0) {
						// A zero-length PIN is returned as sixteen F characters instead of a PIN
						// block.
						return "FFFFFFFFFFFFFFFF";
					}
					return ByteUtils2.bytesToHex(transaction.pinBlock);
				} else if (transaction.result == ProtocolConstants.WaitResult.TIMEOUT) {
					reportError(14, "输入密码超时");
				} else if (transaction.result == ProtocolConstants.WaitResult.CANCEL) {
					reportError(14, "取消输入密码");
				}
			} else if (inputInfoEntity.getInputType() == 0) {
				Encoder encoder = new Encoder(32781);
				encoder.putByte((byte) inputInfoEntity.getTimeout());
				encoder.putString("请输入金额");
				// The reply wait is the device timeout plus ten seconds, in milliseconds. For
				// example, a timeout of 60 gives 70000 ms, so the device gives up before the
				// channel does.
				ApduMessage result = MessageChannel.sendWithTimeout(encoder, (inputInfoEntity.getTimeout() + 10) * 1000);
				ProtocolConstants.ErrorCode errorCode = result.getErrorCode();
				if (errorCode == ProtocolConstants.ErrorCode.NOERROR) {
					// Status 0 carries the entered amount as text in field 12, 1 means cancelled
					// and 2 means timed out. Other statuses return an empty string without an
					// error.
					byte status = result.getStatus();
					if (status == 0) {
						byte[] data = result.getField(12);
						return new String(data);
					} else if (status == 1) {
						reportError(14, "取消输入金额");
					} else if (status == 2) {
						reportError(14, "输入金额超时");
					}
				} else {
					reportError(14, errorCode.getMessage());
				}
			}
			// An empty string is the failure value, and getInputInfoFromKB drops it.
			return "";
		}

		public Boolean setTransactionInfo2(String aTransactionInfo) {
			// Stores the given text on the device. The delegate success callback is fired here,
			// not by the outer method.
			ReadyResponse readyResponse = PosController.setPassword(aTransactionInfo);
			if (readyResponse.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
				if (readyResponse.ready) {
					delegate.onSetTransactionInfoSuccess();
					return true;
				} else {
					reportError(21, "存储交易数据错误");
				}
			} else {
				reportError(21, readyResponse.resultCode.getMessage());
			}
			return false;
		}

		public String getTransactionInfo2() {
			// Reads back the stored text and fires the success callback here. Returns null on
			// failure.
			FlaggedText  flaggedText= PosController.queryKeyState();
			if (flaggedText.resultCode == ProtocolConstants.ErrorCode.NOERROR) {
				if (flaggedText.success) {
					delegate.onGetTransactionInfoSuccess(flaggedText.text);
					return flaggedText.text;
				} else {
					reportError(22, "存储交易数据错误");
				}
			} else {
				reportError(22, flaggedText.resultCode.getMessage());
			}
			return null;
		}
	}

	@Override
	public boolean isConnected() {
		return PosController.isConnected();
	}

	/**
	 * Connecting is synchronous: once connect returns, isConnected decides between
	 * onDeviceConnected and error type 2.
	 */
	@Override
	public void connectBluetoothDevice(String address) {
		this.commands.connect(address);
		if (PosController.isConnected()) {
			delegate.onDeviceConnected();
		} else {
			delegate.onReceiveErrorCode(2, "连接设备错误");
		}
	}

	@Override
	public void disconnectDevice() {
		// Notifies the delegate directly, separately from the plug-out listener.
		this.commands.disconnect();
		delegate.onDeviceDisConnected();
	}

	@Override
	public void getDeviceInfo() {
		DeviceInfoEntity deviceInfoEntity = this.commands.readDeviceInfo();
		if (deviceInfoEntity != null) {
			delegate.onGetDeviceInfo(deviceInfoEntity);
		}
	}

	@Override
	public void scanBlueDevice(int second) {
		// Turns the adapter on if it is off, drops any current terminal connection, restarts
		// discovery and schedules stopScan. Found devices arrive through DeviceScanReceiver.
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		PosController.disconnectDevice();
		log("正在搜索设备.");
		bluetoothAdapter.cancelDiscovery();
		bluetoothAdapter.startDiscovery();
		// The delay is given in seconds, so 0 stops discovery on the next pass of the main loop.
		handler.postDelayed(new Runnable() {
			public void run() {
				stopScan();
			}
		}, second * 1000);
	}

	@Override
	public void stopScan() {
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
	}


	@Override
	public void getTransportSessionKey(String publicKeyModule) {
		String sessionKey = this.commands.getSessionKey(publicKeyModule);
		if (sessionKey.length() > 0) {
			delegate.onGetTransportSessionKey(sessionKey);
		}
	}

	@Override
	public void addAid(String ridEntry) {
		if (commands.addAid2(ridEntry)) {
			delegate.onAddAidSuccess();
		}
	}

	@Override
	public void addRid(String ridEntry) {
		if (commands.addRid2(ridEntry)) {
			delegate.onAddRidSuccess();
		}
	}

	@Override
	public void updateMasterKey(String key) {
		if (commands.updateMasterKey2(key)) {
			delegate.onUpdateMasterKeySuccess();
		}
	}

	@Override
	public void updateWorkingKey(String key) {
		if (commands.updateWorkingKey2(key)) {
			delegate.onUpdateWorkingKeySuccess();
		}
	}

	@Override
	public void displayTextOnScreen(int indexOfLcd0, String content) {

	}

	@Override
	public void getCardNumber(int transactionFormat) {
		// Returns the PAN stored by the last successful readCard, or an empty string if there has
		// been none.
		delegate.onGetCardNumber(cardNumber);
	}

	@Override
	public void getCurrentBatteryStatus() {
		boolean batterySufficient = this.commands.isBatterySufficient();
		delegate.onGetDeviceBattery(batterySufficient);
	}

	@Override
	public void readCard(CardReadEntity cardReadEntity) {
		CardInfoEntity cardInfoEntity = this.commands.readCard2(cardReadEntity);
		if (cardInfoEntity != null) {
			delegate.onGetReadCardInfo(cardInfoEntity);
		}
	}

	@Override
	public void getInputInfoFromKB(InputInfoEntity inputInfoEntity) {
		String inputInfo = this.commands.readInput(inputInfoEntity);
		if (inputInfo != null && inputInfo.length() > 0) {
			delegate.onGetReadInputInfo(inputInfo);
		}
	}

	@Override
	public void icCardWriteback(EMVOnlineData onlineData) {
		// Only success produces onGetICCardWriteback(true). Failures were already reported inside
		// writeBackIcCard.
		Boolean success = this.commands.writeBackIcCard(onlineData);
		if (success) {
			delegate.onGetICCardWriteback(true);
		}
	}

	@Override
	public void cancelTrade() {
		// Cancelling sends the connection keep-alive command and then tells the delegate the read
		// was cancelled.
		PosController.setConnectionKeepAlive();
		delegate.onCancelReadCard();
	}

	@Override
	public void calculateMac(String data) {
		String result = commands.calculateMac2(data);
		if (result != null) {
			delegate.onGetCalcMacResult(result);
		}
	}

	@Override
	public void updateFirmware(String fileName) {
		if (commands.updateFirmware2(fileName)) {
			delegate.onUpdateFirmwareSuccess();
		}
	}

	@Override
	public void generateQRCode(int indexOfLcd0, String qrCode) {
		if (commands.generateQrCode(indexOfLcd0, qrCode)) {
			delegate.onGenerateQRCodeSuccess();
		}
	}

	@Override
	public void setTransactionInfo(String aTransactionInfo) {
		// Success callbacks for this call and getTransactionInfo fire inside the handler methods,
		// so the return values are not needed here.
		commands.setTransactionInfo2(aTransactionInfo);
	}

	@Override
	public void getTransactionInfo() {
		commands.getTransactionInfo2();
	}
}
