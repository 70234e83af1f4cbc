/*
 * Implements the YLMPOS card-reader interface on top of the static PosController API. Each device
 * call runs synchronously, and its outcome goes to the supplied listener through onSuccess or
 * onError. A single shared instance comes from getInstance, and its constructor sets PosController
 * up for a Bluetooth connection. Listener error codes are fixed per operation: 1001 connect, 2001
 * info, 2005 card, 2006 PIN, 2009 battery, 2010 time and 2011 work key, with 1 used for a user
 * cancel. getCardInfo stores its last successful card result in lastResult.
 */
package com.mf.mpos.adapter;

import android.content.Context;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadAidListener;
import com.lk.qf.pay.callback.LoadCapkListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;
import com.lk.qf.pay.callback.MPosStatusListener;
import com.lk.qf.pay.mpos.YLMPOS;
import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;
import com.mf.mpos.bluetooth.MposContext;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants;
import com.mf.mpos.g.request.TransactionRequest;
import com.mf.mpos.g.response.ReadCardResult2;
import com.mf.mpos.g.response.Status2;
import com.mf.mpos.g.response.Text;
import com.mf.mpos.g.response.Transaction;
import com.mf.mpos.g.response.VersionResponse;
import com.mf.mpos.util.ByteUtils2;

public class MposSdkAdapter implements YLMPOS {

	/**
	 * Public and mutable, so code elsewhere can reset it to null and force a new adapter on the
	 * next getInstance call.
	 */
	public static MposSdkAdapter instance = null;
	
	/**
	 * The Context passed after the first call is ignored, because the instance is built only once.
	 */
	public static MposSdkAdapter getInstance(Context ctx) {
		if (instance==null) {
			instance = new MposSdkAdapter(ctx);
		}
		return instance;
	}
	
	Context context;

	@Override
	public int isConnected() {
		// Converts the boolean connection state to the interface's int form: 0 when connected, 1
		// otherwise.
		return PosController.isConnected()?0:1;
	}


	public MposSdkAdapter(Context ctx) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an activity.
		this.context = ctx.getApplicationContext();
		// Sets PosController up for Bluetooth with 20 as the third argument, where
		// BluetoothCommandController passes 25 to the same call.
		PosController.initializeWithManufacturer(this.context, ProtocolConstants.ConnectionType.BLUETOOTH, 20);
	}

	MposContext mposContext;
	/**
	 * Set only by getCardInfo after a valid card read, and null until then.
	 */
	ReadCardResult2 lastResult = null;

	@Override
	public void connect(String devicename, ConnectListener listener) {
		// stat.ok alone decides which listener callback fires, with 1001 reported on failure.
		Status2 stat = PosController.connectDevice(devicename);
		if (stat.ok) {
			listener.onSuccess();
		}else {
			listener.onError(1001, "连接蓝牙错误");
		}
	}

	@Override
	public void disconnect(DisconnectMPosListener listener) {
		// Success is reported unconditionally, because disconnectDevice returns nothing to check.
		PosController.disconnectDevice();
		listener.onSuccess();
	}

	@Override
	public void getDeviceInfo(GetMPosInfoListener listener) {
		// Only a NOERROR result builds an MPosInfo, whose software version, hardware SN and client
		// SN come from the response's serial and version fields.
		VersionResponse response = PosController.loadDeviceInfo();
		
		if (response.resultCode==ProtocolConstants.ErrorCode.NOERROR) {
			MPosInfo info = new MPosInfo();
			
			info.setSoftVer(response.serial);
			info.setHardSN(response.version);
			info.setClientSN(response.version);
			info.setProductModel("M60");
			
			listener.onSuccess(info);
		}else {
			listener.onError(2001, "设备信息错误");
		}
	}
	
	@Override
	public void getElectricity(GetMPosElectricityListener listener) {
		// Reuses the device-info query and passes its status field on as the battery value.
		VersionResponse response = PosController.loadDeviceInfo();
		
		if (response.resultCode==ProtocolConstants.ErrorCode.NOERROR) {
			listener.onSuccess(response.status);
		}else {
			listener.onError(2009, "电量错误");
		}
	}

	@Override
	public void getDateTime(GetMPosDateTimeListener listener) {
		// The date and time come from the dateTime field of the queryMacKey response.
		Text response = PosController.queryMacKey();
		if (response.resultCode==ProtocolConstants.ErrorCode.NOERROR) {
			listener.onSuccess(response.dateTime);
		}else {
			listener.onError(2010, "时间错误");
		}
		
	}

	@Override
	public void getPinblock(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, int paramInt5, String cardno, GetPinblockListener listener) {
		// Only paramInt4 and paramInt2 are used here. Each is narrowed to a byte, so 200 becomes
		// -56, and both go with the card number to requestConfirmation.
		Transaction tx = PosController.requestConfirmation((byte) paramInt4, (byte)paramInt2, cardno);
		
		// A NOERROR result with WaitResult.OK returns the PIN data as hex. NOERROR with any other
		// wait result, or a CANCEL error, reports code 1, and any other error reports 2006.
		if (tx.errorCode==ProtocolConstants.ErrorCode.NOERROR) {
			if (tx.waitResult==ProtocolConstants.WaitResult.OK) {
				listener.onSuccess(ByteUtils2.toHexString(tx.data));
				return;
			}else {
				listener.onError(1, "用户取消");
			}
		}else if (tx.errorCode==ProtocolConstants.ErrorCode.CANCEL) {
			listener.onError(1, "用户取消");
		}else {
			listener.onError(2006, "输密错误");
		}
	}

	@Override
	public void des3Encrypt(int workKeyIndex, int encryType, String dataStr,
			Des3EncryptListener listener) {
		
		
	}

	@Override
	public void setStatusListener(MPosStatusListener paramMPosStatusListener) {
		
		
	}

	@Override
	public void loadMainKey(int paramInt1, int paramInt2, int paramInt3,
			String paramString, LoadMainKeyListener listener) {
		
		
	}

	@Override
	public void loadWorkKey(int paramInt1, int paramInt2,
			String workKey, LoadAWorkKeyListener listener) {
		// workKey must be even-length hex; a null value throws before the listener is called.
		byte[] wk = ByteUtils2.hexToBytes(workKey, workKey.length(), 0);
		// The key bytes go to prepareCardOperation with key index 0 and double-track magnetic
		// mode, and only a NOERROR error code counts as success.
		if (PosController.prepareCardOperation(ProtocolConstants.KeyIndex.INDEX0, ProtocolConstants.MagSignalMode.DOUBLEMAG, wk , wk.length).errorCode==ProtocolConstants.ErrorCode.NOERROR) {
			listener.onSuccess();
		}else {
			listener.onError(2011, "工作密钥错误");
		}
		return;
		
		
	}

	@Override
	public void loadWorkKeyWithIndex(int paramInt1, int paramInt2,
			int paramInt3, String paramString, LoadWorkKeyListener listener) {
		
		
	}

	@Override
	public void cancelOperation(CancelOperateListener listener) {
		// Sends a keep-alive and a readiness check, then reports success without inspecting the
		// outcome of either call.
		PosController.setConnectionKeepAlive();
		PosController.checkReady();
		listener.onSuccess();
		
	}
	
	/**
	 * 读卡。
	 * @param cardMode  读卡方式位掩码
	 * @param funCode   1:消费  2:余额查询
	 * @param money     交易金额
	 * @param waitTime 等待时间
	 */
	@Override
	public void getCardInfo(int paramInt1, byte paramByte, int cardMode,
			int funCode, int money, int waitTime, GetCardInfoListener listener) {
		// Only cardMode, funCode, money and waitTime shape the request; paramInt1 and paramByte
		// are not read.
		TransactionRequest request = new TransactionRequest();
		request.setAmount(money);
		byte txType = 0;
		// cardMode 的 0x04/0x02/0x01 位依次转换为读卡方式的 1/2/4 位
		if((cardMode&0x04)!=0){
			txType+=1;
		}
		if((cardMode&0x02)!=0){
			txType+=2;
		}
		if((cardMode&0x01)!=0){
			txType+=4;
		}
		// For example, cardMode 0x05 has bits 0x04 and 0x01 set and gives txType 1 + 4 = 5, while
		// cardMode 0 leaves txType at 0.
		request.setTxType(txType);
		request.setAutoConfirm(false);
		// A funCode other than 1 or 2 leaves the request's function and label unset.
		if(funCode ==1){
		    request.setFunc(ProtocolConstants.TransFunc.FUNC_SALE);
		    request.setLabel("消费");
		}else if(funCode ==2){
		    request.setFunc(ProtocolConstants.TransFunc.FUNC_BALANCE);
		    request.setLabel("余额查询");
		}
	    // waitTime is narrowed to a byte, so values above 127 turn negative.
	    request.setWaitTime((byte) waitTime);
	    
	    ReadCardResult2 result = PosController.processTransaction(request);
	    
	    if (result.isValidCard()) {
	    	CardInfo info = new CardInfo();
	    	info.setCardNo(result.pan);
	    	info.setTrack2(result.track2);
	    	info.setTrack3(result.track3);
	    	info.setIcData(result.icData);
	    	info.setCardExp(result.expiry);
	    	// The reader's PAN serial is prefixed with "0", so "01" becomes "001".
	    	info.setPanSerial("0" + result.panSerial);
	    	
			// Reader card types 1, 2 and 3 become 0, 1 and 2, and any other type leaves the
			// CardInfo card type at its default.
			if(result.cardType==0x01)
				info.setCardType(0);
			else if(result.cardType==0x02)
				info.setCardType(1);
			else if(result.cardType==0x03)
				info.setCardType(2);
			
			lastResult = result;
			listener.onSuccess(info);
	    } else {
	    	// An invalid card with no error code is a cancel when cardType is 0 and a swipe error
	    	// otherwise. The early return keeps the error-code checks below from firing a second
	    	// callback.
	    	if (result.errorCode==ProtocolConstants.ErrorCode.NOERROR) {
	    		if (result.cardType==0x00) {
	    			listener.onError(1,"用户取消");
	    		}else {
	    			listener.onError(2005,"刷卡错误");
	    		}
	    		return;
	    	}
			
			// Once an error code is set, only CANCEL maps to code 1 and everything else becomes
			// 2005.
			if (result.errorCode==ProtocolConstants.ErrorCode.CANCEL) {
				listener.onError(1,"用户取消");
			}else {
				listener.onError(2005,"刷卡错误");
			}
		}
	}

	@Override
	public void loadAid(String[] aids, LoadAidListener listener) {
		
		
	}

	@Override
	public void loadCapk(String[] capks, LoadCapkListener listener) {
		
		
	}
}
