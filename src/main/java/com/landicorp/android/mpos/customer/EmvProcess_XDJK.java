/*
 * Turns the reader's EMV-processing response into an MPosEMVProcessResult. The response is parsed
 * into a table of BER-TLV items keyed by tag. The one-byte status under FF71 must be 0xA0, and the
 * rest is then read tag by tag into the result. Each failure reports code 65535 through
 * onErrorListener and returns, so onEMVProcessSucc is reached only after every check passes. The
 * card number under FF03 is required, the verification method defaults to online PIN, and the card
 * sequence number defaults to "000"; for the other tags the setter is skipped when the tag is
 * absent.
 */
package com.landicorp.android.mpos.customer;

import com.landicorp.mpos.commonClass.MPosEMVProcessResult;
import com.landicorp.mpos.readerBase.basicCommand.BERTLV;
import com.landicorp.mpos.readerBase.basicCommand.EmvProcess;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class EmvProcess_XDJK extends EmvProcess{
	
	@Override
	protected void processResponseData() {
		MPosEMVProcessResult emvProcessResult = new MPosEMVProcessResult();
		
		Hashtable tlv_hash_table = parseRespDataToMap();
		
		BERTLV tlv = (BERTLV)tlv_hash_table.get("FF71");
		// The status item must exist and be exactly one byte long; any other shape is reported as
		// malformed data rather than as a failed outcome.
		if(tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
			onErrorListener.onError(65535, "解析EMV结果数据错");
			return;
		}
		
		// 0xA0 is the only value accepted as success; for example a status byte of 0xA1 stops here
		// with the processing-failed error.
		if(tlv.getValueBytes()[0] != (byte) 0xA0) {
			onErrorListener.onError(65535, "EMV处理失败");
			return;
		}
		
		MPosEMVProcessResult.CardHolderAuthentication cha;
		// FF6C is optional: when it is missing or not one byte long, verification falls back to
		// ONLINE_PIN_AUTH. A one-byte value other than 0x00, 0x01, 0x02 or 0x05 aborts the whole
		// result.
		tlv = (BERTLV)tlv_hash_table.get("FF6C");
		if(tlv != null
				&& tlv.getValueBytes() != null
				&& tlv.getValueBytes().length == 1) {
			if(tlv.getValueBytes()[0] == 0x00) {
				cha = MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN;
			} else if(tlv.getValueBytes()[0] == 0x01) {
				cha = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
			} else if(tlv.getValueBytes()[0] == 0x02) {
				cha = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
			} else if(tlv.getValueBytes()[0] == 0x05) {
				cha = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
			} else {
				onErrorListener.onError(65535, "持卡人验证方法错");
				return;
			}
		} else {
			cha = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
		}
		emvProcessResult.setAuthentication(cha);
		
		String pan = "";
		// Unlike the fields after it, a missing FF03 is fatal, and its bytes are read as ASCII.
		tlv = (BERTLV)tlv_hash_table.get("FF03");
		if(tlv == null) {
			onErrorListener.onError(65535, "未找到卡号");
			return;
		}
		try {
			pan = new String(tlv.getValueBytes(), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			onErrorListener.onError(65535, "解析卡号出错");
			return;
		}
		
		emvProcessResult.setPan(pan);
		
		String track2 = "";
		// Tag 57 and the tags after it are optional; each is decoded as GBK only when present, and
		// a decode failure aborts with its own message.
		tlv = (BERTLV)tlv_hash_table.get("57");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				track2 = new String(tlv.getValueBytes(), "gbk");
				emvProcessResult.setTrack2(track2);
			} catch (Exception e) {
				e.printStackTrace();
				onErrorListener.onError(65535, "解析2磁道等效数据错");
				return;
			}
		}
		
		String cipherTrack2 = "";
		tlv = (BERTLV)tlv_hash_table.get("FF24");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				cipherTrack2 = new String(tlv.getValueBytes(), "gbk");
				emvProcessResult.setTracke2Cipher(cipherTrack2);
			} catch (Exception e) {
				e.printStackTrace();
				onErrorListener.onError(65535, "解析2磁道密文错");
				return;
			}
		}
		
		String holderName = "";
		tlv = (BERTLV)tlv_hash_table.get("5F20");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				holderName = new String(tlv.getValueBytes(), "gbk");
				emvProcessResult.setCardHolderName(holderName);
			} catch (Exception e) {
				e.printStackTrace();
				onErrorListener.onError(65535, "解析持卡人姓名出错");
				return;
			}
		}

		String expireDate = "";
		tlv = (BERTLV)tlv_hash_table.get("5F24");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				expireDate = new String(tlv.getValueBytes(), "gbk");
				// Only the first four characters are kept; a value shorter than four characters
				// throws inside the try and is reported as an expiry error.
				if(expireDate != null)
					expireDate = expireDate.substring(0, 4);
				emvProcessResult.setExpireData(expireDate);
			} catch (Exception e) {
				e.printStackTrace();
				onErrorListener.onError(65535, "解析有效期出错");
				return;
			}
		}
		
		// The preset value lets a card without 5F34 still get a sequence number of "000" through
		// the else branch.
		String panSn = "000";
		tlv = (BERTLV)tlv_hash_table.get("5F34");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				panSn = new String(tlv.getValueBytes(), "gbk");
				emvProcessResult.setPanSerial(panSn);
			} catch (Exception e) {
				e.printStackTrace();
				onErrorListener.onError(65535, "解析卡片序列号出错");
				return;
			}
		} else {
			emvProcessResult.setPanSerial(panSn);
		}
		
		String randomCode = "";
		tlv = (BERTLV)tlv_hash_table.get("FF40");
		if(tlv != null && tlv.getValueBytes() != null) {
			try {
				// The random code is stored as a hex string of the raw bytes, and any exception
				// here is swallowed, so this field cannot stop the success callback.
				randomCode = StringUtil.byte2HexStr(tlv.getValueBytes());
				emvProcessResult.setRandomCode(randomCode);
			} catch (Exception e) {
			}
		}
		
		eMVProcessListener.onEMVProcessSucc(emvProcessResult);
	}
}
