/*
 * Declares the callback contracts and enums shared by the reader classes. ReadCardListener
 * receives progress, card-data, PIN, cancel, failure and timeout events for a read. The two
 * firmware listeners differ only in how they report failure: an error code plus a description, or
 * a message alone. TradeType maps each trade kind to a one-byte code and back.
 */
package com.landicorp.android.mpos.newReader;

public interface PublicInterface {

	public static interface ConnectDeviceListener {
		void deviceDisconnect();

		void connectSuccess();

		void connectFailed(String errorMsg);
	}

	public static interface ReadCardListener {

		void notifyReadCard();

		void insertICcard();
		
		void notifyReadCardAndLowPower();

		void notifyInsertCard();
		
		void emvSecondIssuanceSuccess(MposCardInfo cardInfo);
		
		void emvSecondIssuanceFail(MposCardInfo cardInfo);
		
		void readCardSuccess(MposCardInfo cardInfo);
		
		void reswipeCard();

		void requestInputPin(MposCardInfo cardInfo);

		void notifyInputPin();

		/**
		 * LDJK_CUPTESTReader calls this when fetching the device random number fails, before any
		 * card read begins.
		 */
		void failReadCard();

		void failReadPin();

		void cancelReadCard();
		
		void cancelInputPin();
		
		void operaTimeOut();
	}
	
	/**固件升级 含错误码*/
	public static interface UpdateFirmwareWithErrorCodeListener {
		public void onUpdateFirmwarePercent(int percent);

		public void onUpdateFirmwareSuccess();

		public void onUpdateFirmwareFailed(int errorCode, String desc);
	}

	/**固件升级 不含错误码*/
	public static interface UpdateFirmwareListener {

		public void onUpdateFirmwarePercent(int percent);

		public void onUpdateFirmwareSuccess();

		public void onUpdateFirmwareFailed(String errorMsg);
	}
	
	public enum KeyType {
		MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY
	}
	
	public enum TradeType {
		//购物和服务 - 0 
		GOODS_AND_SERVER((byte)0), 
		//支票担保--3
		CHEQUE_GUARANTEE((byte)3), 
		//退货--32
		RETURNS((byte)32), 
		//余额查询--49
		BALANCE_INQUIRY((byte)49);
		
		public byte value() {
			return value;
		}
		
		/**
		 * Linear search over the four constants. For example, fromValue((byte)49) returns
		 * BALANCE_INQUIRY, while fromValue((byte)1) matches nothing and returns null, so callers
		 * must check for null.
		 */
		public static TradeType fromValue(byte value) {    
	        for (TradeType e : TradeType.values()) {    
	            if (e.value == value) {    
	                return e;    
	            }    
	        }
	        return null;
	    }  
		
		private final byte value;
		
		private TradeType(byte i) {   
	        value = i;   
	    }   
	}
}
