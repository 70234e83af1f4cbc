/*
 * Drives a card reader through the static PosController API and reports events and results to a
 * CommandCallback: device status, KSN, MAC and data encryption, sale and plain card reads, and
 * device info. State passes between calls through fields. BluetoothCommandController.connectDevice
 * fills ksn and deviceInfo, and startSale fills lastData, lastExtra and lastEncrypted. getKsn,
 * readKsn, getDeviceInfo, getEncryptionInfo and startSale all dereference ksn or deviceInfo, so a
 * successful connect must come first. getEncryptionInfo queries the terminal with the PAN saved by
 * the last valid startSale.
 */
package com.mf.mpos.command;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.CardInfo2;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.SessionKeyResponse;
import com.mf.mpos.g.response.SwiperInfo;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.util.ByteUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandController {
	private static final String TAG = "CommandController";
	
	/**
	 * Status whose track2 and track3 strings are joined to form the KSN. It stays null until
	 * connectDevice succeeds, so getKsn throws NullPointerException before then.
	 */
	protected CardInfo2 ksn = null;
	protected VersionResponse deviceInfo = null;
	protected Context context;
	protected CommandCallback callback;
	/**
	 * PAN from the last valid startSale read, later passed to queryTerminalInfo by
	 * getEncryptionInfo.
	 */
	private String lastData;
	private String lastExtra;
	/**
	 * Random-data bytes from the last valid startSale read, or null when the reader returned none.
	 * Its bytes 0-3 fill PIN-block bytes 8-11.
	 */
	private byte[] lastEncrypted;

    public CommandController(Context ctx, CommandCallback callback) {
    	this.context = ctx;
    	this.callback = callback;
    }
	
    /**
     * 检查设备连接状态，并通过回调通知结果
     */
    public boolean checkDevice() {
		// Reports online or offline through the callback, and the return value is false in both
		// cases.
		if (PosController.isConnected()) {
			callback.onDeviceOnline();
		}else {
			callback.onDeviceOffline();
		}
        return false;
    }

    /**
     * Close device.
     */
    public void closeDevice(){
    	PosController.resetMessageChannel();
    }
    
    String getKsn() {
    	// The KSN is track2 followed directly by track3, with no separator.
    	return ksn.track2+ksn.track3;
    }
    
	/**
	 * 读取读写器KSN，并通过回调返回。
	 */
	public String readKsn() {
		String ksn = getKsn();
		callback.onKsnRead(ksn);
		return ksn;
	}

	
	/**
	 * 以 X99 MAC 方式处理 extra 数据。
	 * @return data 为第二段 8 字节结果，mac 为两段 8 字节结果拼接后的十六进制字符串
	 */
	public TransactionResult encryptMac(int encryType,int keyID, byte[]data, byte[] extra) {
		TransactionResult response = new TransactionResult();
		
		SessionKeyResponse rsp = PosController.sendCardData(ProtocolConstants.MacAlgorithm.ENCRYPTION_MAC_X99, extra, extra.length);
		// The 16-byte key is sessionKey bytes 0-7 followed by checkKey bytes 0-7. Its hex form is
		// 32 characters, and mac holds the character bytes of that text, so mac is 32 bytes, not
		// 16.
		byte[] key = new byte[16];
		
		
		ByteUtils2.copy(key, rsp.sessionKey, 8);
		ByteUtils2.copyRange(key, 8, rsp.checkKey, 0, 8);
		
		String pinIvy = ByteUtils2.toHexString(key);
		response.data = rsp.checkKey;
		response.mac = pinIvy.getBytes();
		
		return response;
	}

	/**
	 * 处理十六进制数据，mode 为 "00" 时以另一种方式处理。
	 */
	public TransactionResult encryptData(String mode, String hexData) {
		TransactionResult response = new TransactionResult();
		// hexData is converted over its full length, and mode is compared with equals, so a null
		// mode throws. The result's value becomes encryptedData.
		byte[] data = ByteUtils2.hexToBytes(hexData, hexData.length(), 0);
		response.encryptedData = PosController.encryptData(mode.equals("00"), data, data.length).result.getValue();
		return response;
	}
	
	public TransactionResult startCardRead(int trade_type) {
		return null;
	}

	public TransactionResult startCardReadWithKey(int iCardMode, int desRFIndicatorOrder, String info) {
		return null;
	}
	
	/**
	 * 发起消费读卡，读卡成功后获取 PIN 并通过回调返回交易结果。
	 */
	public TransactionResult startSale(int timeOutMs, int PINKeyIndex, int JTB1PINKeyIndex, int SFRandomIndex, int MagRandomIndex, byte[] cardInfo, String amount, byte[] reserve, int waitSecond, SaleOptions options) {
	    TransactionResult response = new TransactionResult();
	    
	    TransactionRequest request = new TransactionRequest();
	    
	    // Reader progress bytes become card-detection callbacks: 1 means a magnetic swipe and 2 an
	    // IC card, and other values are ignored.
	    request.setProgressListener(new TransactionRequest.ByteListener() {

			@Override
			public void onByte(byte data) {
				switch (data) {
				case 1:
					callback.onMagCardDetected();
					break;
				case 2:
					callback.onIcCardDetected();
					break;
				}
			}});
	    
	    // amount must be a decimal string. An empty or non-numeric value throws
	    // NumberFormatException before anything is sent.
	    long money = Long.parseLong(amount);
	    
	    request.setFunc(ProtocolConstants.TransFunc.FUNC_SALE);
	    // waitSecond is treated as milliseconds, so 60000 becomes a 60-second wait, values under
	    // 1000 give 0, and results above 127 wrap when narrowed to a byte.
	    request.setWaitTime((byte) (waitSecond/1000));
	    request.setAmount(money);
	    // The cardInfo bytes reach the reader as a hex string in the operator-id field.
	    request.setOperatorId(ByteUtils2.toHexString(cardInfo));
	    
	    Log.w(TAG, "statEmvSwiper: PINkeyindex="+PINKeyIndex);
	    request.setAutoConfirm(false);
	    
	    // The 21 SALE_TAG entries form the data-block list requested with the read.
	    List<EmvTag> list = new ArrayList<EmvTag>();
		list.add(EmvTag.SALE_TAG_01);
		list.add(EmvTag.SALE_TAG_02);
		list.add(EmvTag.SALE_TAG_03);
		list.add(EmvTag.SALE_TAG_04);
		list.add(EmvTag.SALE_TAG_05);
		list.add(EmvTag.SALE_TAG_06);
		list.add(EmvTag.SALE_TAG_07);
		list.add(EmvTag.SALE_TAG_08);
		list.add(EmvTag.SALE_TAG_09);
		list.add(EmvTag.SALE_TAG_10);
		list.add(EmvTag.SALE_TAG_11);
		list.add(EmvTag.SALE_TAG_12);
		list.add(EmvTag.SALE_TAG_13);
		list.add(EmvTag.SALE_TAG_14);
		list.add(EmvTag.SALE_TAG_15);
		list.add(EmvTag.SALE_TAG_16);
		list.add(EmvTag.SALE_TAG_17);
		list.add(EmvTag.SALE_TAG_18);
		list.add(EmvTag.SALE_TAG_19);
		list.add(EmvTag.SALE_TAG_20);
		list.add(EmvTag.SALE_TAG_21);
		
	    request.setDataBlocks(list);
	    
	    ReadCardResult2 readCardResult = PosController.processTransaction(request);
	    // A protocol error is reported as the negated ordinal of its error code, so ordinal 3
	    // gives -3. It ends the sale with an empty result.
	    if (readCardResult.errorCode!=ProtocolConstants.ErrorCode.NOERROR) {
	    	callback.onError(readCardResult.errorCode.ordinal()*-1, readCardResult.errorCode.getMessage());
	    	return response;
	    }
		
		
		// Card types 1, 2 and 3 set resultCode to 0, 1 and 3. Types 0, 5 and 6 only notify cancel,
		// timeout or a read error, and anything else sets -1 and reports error code 1.
		switch (readCardResult.cardType) {
		case 0x00 :
			callback.onCancelled();
			break;
		case 0x01 :
			response.resultCode = 0;
			break;
		case 0x02 :
			response.resultCode = 1;
			break;
		case 0x03 :
			response.resultCode = 3;
			break;
		case 0x05 :
			callback.onReadCardTimeout();
			break;
		case 0x06 :
			callback.onError(0, "读卡错误");
			break;
		default :
			response.resultCode = -1;
			callback.onError(1, "读卡错误2");
			break;
		}
		
		// Only a valid card goes on to field extraction, PIN entry and onTransactionResult; other
		// cases return the response as the switch left it.
		if (readCardResult.isValidCard()) {
			response.icData = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.icData.getCode());
			response.expiry = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.expData.getCode());
			response.panSerial = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.pansn.getCode());
			response.pan = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.pan.getCode());
			response.track2 = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.track2.getCode());
			response.track3 = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.track3.getCode());
			
			// Cleared first so random data from an earlier sale cannot end up in this PIN block.
			this.lastEncrypted = null;
			if (readCardResult.randomData!=null) {
				response.data = ByteUtils2.hexToBytes(readCardResult.randomData, readCardResult.randomData.length(), 0);
				this.lastEncrypted = response.data;
			}
			response.mac = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.mac.getCode());
			response.track3Bytes = this.ksn.track3.getBytes();
			
			// Card type 3 with PINKeyIndex 1 skips PIN entry and leaves pinBlock null. Every other
			// valid card gets a 12-byte block preset to FF, since 24 hex characters make 12 bytes.
			if (readCardResult.cardType==0x03 && PINKeyIndex==1) {
				response.pinBlock = null;
			}else {
				response.pinBlock = ByteUtils2.hexToBytes("FFFFFFFFFFFFFFFFFFFFFFFF", 24, 0);
				
				// Requests PIN entry with the fixed byte arguments shown and the card's PAN. A
				// CANCEL wait result reports onCancelled and returns without onTransactionResult.
				Transaction confirmation = PosController.requestConfirmation((byte)12, (byte)60, readCardResult.pan);
				if(confirmation.waitResult==ProtocolConstants.WaitResult.CANCEL){
					callback.onCancelled();
					return response;
				}

				// Bytes 0-7 take the reader's first 8 PIN bytes; if no data came back, the whole
				// block stays FF.
				if(confirmation.length>0) {
					ByteUtils2.copyRange(response.pinBlock, 0, confirmation.data, 0, 8);
					
					// lastEncrypted is null if this read returned no randomData; bytes 8-11 then
					// stay FF.
					if (lastEncrypted != null) {
						ByteUtils2.copyRange(response.pinBlock, 0x08, lastEncrypted, 0, 0x04);
					}
				}
			}
			

	    	// The KSN and the saved PAN and expiry are set before the result callback, and
	    	// lastData is read later by getEncryptionInfo.
	    	response.ksn = getKsn();
	    	
	    	lastData = readCardResult.pan;
	    	lastExtra = readCardResult.expiry;
			
			callback.onTransactionResult(response);
		}
		
		return response;
	}
	
	public HashMap<String, String> getEncryptionInfo() {
		TransactionResult response = new TransactionResult();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ksn", getKsn());
		
		// lastData is still null here if no valid startSale has run. The reply's random and sndata
		// fields become factor and cipher.
		SwiperInfo swiper = PosController.queryTerminalInfo(lastData);
		map.put("factor", swiper.random);
		map.put("cipher", swiper.sndata);
		return map;
	}
	
	
	public HashMap<String, String> getDeviceInfo() {

		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the response stored at connect time with no new query, and its serial field is
		// returned as softversion.
		VersionResponse response = this.deviceInfo;
		String ksn = getKsn();
		
		map.put("ksn", ksn);
		map.put("deviceType", "MP60");
		
		String deviceSN;
		
		map.put("deviceModel", "MP60"); 
		map.put("company", "Examplesoft"); 
		deviceSN = response.serial; 
		map.put("softversion", deviceSN);
		return map;
	}
	
	/**
	 * read card
	 */
	public TransactionResult readCard() {
	    TransactionResult response = new TransactionResult();
	    
	    TransactionRequest request = new TransactionRequest();
	    
	    request.setFunc(ProtocolConstants.TransFunc.FUNC_SALE);
	    // Uses a fixed 60-second wait, a zero amount and an operator id made from three zero
	    // bytes.
	    request.setWaitTime((byte) 60);
	    request.setAmount(0L);
	    
	    request.setAutoConfirm(false);
	    request.setOperatorId(ByteUtils2.toHexString(new byte[3]));
	    
	    ReadCardResult2 readCardResult = PosController.processTransaction(request);
	    if (readCardResult.errorCode!=ProtocolConstants.ErrorCode.NOERROR) {
	    	callback.onError(readCardResult.errorCode.ordinal()*-1, readCardResult.errorCode.getMessage());
	    	return response;
	    }
	    
		// Unlike startSale, card type 0 falls to the default and gets resultCode -1 with no
		// callback. onCardRead below fires in every non-error case, timeouts included.
		switch (readCardResult.cardType) {
		case 0x01 :
			response.resultCode = 0;
			break;
		case 0x02 :
			response.resultCode = 1;
			break;
		case 0x03 :
			response.resultCode = 3;
			break;
		case 0x05 :
			callback.onReadCardTimeout();
			break;
		case 0x06 :
			callback.onError(0, "读卡错误");
			break;
		default :
			response.resultCode = -1;
		}
		
	    response.expiry = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.expData.getCode());
	    response.pan = readCardResult.getFieldValue(ReadCardResult2.ReadCardField.pan.getCode());
	    // onCardRead takes the result's pan and expiry fields directly, while the response above
	    // gets them through getFieldValue.
	    callback.onCardRead(readCardResult.pan, readCardResult.expiry);
	    return response;
	}
}
