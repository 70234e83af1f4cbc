/*
 * Decodes a card-read reply into public fields. parseResponse takes the error code from the
 * ApduMessage, parses its TLV body through the inherited TlvMessage helpers, and reads each
 * ReadCardField code into the matching field. For card type 3 on two manufacturer IDs, it also
 * walks the icData TLV list to tag 95 and may rebuild icData. When the tracks are flagged as
 * plain, they are cut to their reported lengths. The other methods derive validity, text and
 * mapped values from the parsed fields, with the language chosen by PosController.locale.
 */
package com.mf.mpos.g.response;

import android.util.Log;

import com.mf.mpos.card.EmvTag;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants.ErrorCode;
import com.mf.mpos.card.TlvEntry;
import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.util.ByteUtils2;

import java.util.Locale;

public class ReadCardResult2 extends TlvMessage {

	/**
	 * Each constant's code is the one-byte key that parseResponse looks up in the reply TLV, so it
	 * has to match the tag the reader sends.
	 */
	public enum ReadCardField {
		cardType(1),
		pan(2),
		expData(3),
		serviceCode(4),
		track2Len(5),
		track3Len(6),
		track2(7),
		track3(8),
		randomdata(9),
		plaintlen(10),
		icData(11),
		fallback(12),
		pinLen(13),
		pinblock(14),
		pansn(15),
		ksn(16),
		mac(17),
		macrandom(18),
		encPAN(19),
		trackisplain(20),
		cardname(21),
		fallback_error(22),
		pin_ksn(23),
		ic_ksn(24),
		Max(0xff);
		byte code;

		ReadCardField(int code) {
			this.code = (byte)code;
		}

		public byte getCode() {
			return code;
		}
	}

	public int cardType;
	public String pan;
	public String expiry;
	public String serviceCode;
	public int track2Len;
	public int track3Len;
	public String track2;
	public String track3;
	public String randomData;
	public int plainLen;
	public String icData;
	public String panSerial;
	public boolean fallback;
	public int pinLen;
	public String pinBlock;
	public String ksn;
	public String mac;
	public String macRandom;
	public boolean trackPlain;
	public String cardName;
	public String encPan;
	public int fallbackError;
	public String pinKsn;
	public String icKsn;

	private static final String TAG = "ReadCardResult";
	private long timeMillis;

	/**
	 * A card counts as valid only with no communication error and card type 1, 2 or 3. Types 0 and
	 * 4 to 6 (cancelled, forced IC, timeout and error in getCardTypeText) do not count.
	 */
	public boolean isValidCard() {
		return resultCode == ErrorCode.NOERROR
				&& (cardType == 1 || cardType == 2 || cardType == 3);
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	/**
	 * English text is used only when PosController.locale equals Locale.ENGLISH. Any other locale,
	 * including Locale.US, gets Chinese text. Unknown types fall back to showing the number.
	 */
	public String getCardTypeText() {
		if (PosController.locale.equals(Locale.ENGLISH)) {
			switch (cardType) {
			case 0:
				return "Canceled";

			case 1:
				return "Swipe card";

			case 2:
				return "Insert card";

			case 3:
				return "Swing card";
			case 4:
				return "Force IC";
			case 5:
				return "Timeout";
			case 6:
				return "Error";
			}
			return String.format("Card Type:%d", cardType);
		} else {
			switch (cardType) {
			case 0:
				return "取消";

			case 1:
				return "刷卡";

			case 2:
				return "插卡";

			case 3:
				return "挥卡";
			case 4:
				return "强制IC卡";
			case 5:
				return "超时";
			case 6:
				return "读卡错误";
			}
			return String.format("用卡类型:%d", cardType);
		}
	}

	/**
	 * Swaps codes 6 and 8 in both directions and passes every other type through: 6 gives 8, 8
	 * gives 6 and 2 stays 2.
	 */
	public int getMappedCardType() {
		if (cardType == 6)
			return 8;
		if (cardType == 8)
			return 6;
		return cardType;
	}

	public int getFallbackError() {
		return fallbackError;
	}

	/**
	 * Returns the last 16 characters only when ksn is longer than 16; a null ksn, or one of 16
	 * characters or fewer, yields an empty string.
	 */
	public String getKsnTail() {
		if (ksn != null && ksn.length() > 16) {
			return ksn.substring(ksn.length() - 16);
		}
		return "";
	}

	/**
	 * Cuts track2 to track2Len only when it is longer, whatever trackPlain is; null or shorter
	 * values come back unchanged.
	 */
	public String getTrack2Data() {
		if (track2 != null && track2.length() > track2Len)
			return track2.substring(0, track2Len);
		else
			return track2;
	}

	/**
	 * Applies the same cutting rule as getTrack2Data to track3 and track3Len.
	 */
	public String getTrack3Data() {
		if (track3 != null && track3.length() > track3Len)
			return track3.substring(0, track3Len);
		else
			return track3;
	}

	/**
	 * Fields are filled in a fixed order, and icData must be read before the tag 95 step because
	 * that step may replace it.
	 */
	public void parseResponse(ApduMessage reader) {
		resultCode = reader.getErrorCode();
		parseTlv(reader);
		cardType = getTlvInt(ReadCardField.cardType);
		pan = getTlvString(ReadCardField.pan);
		expiry = getTlvString(ReadCardField.expData);
		serviceCode = getTlvString(ReadCardField.serviceCode);
		track2Len = getTlvInt(ReadCardField.track2Len);
		track3Len = getTlvInt(ReadCardField.track3Len);
		track2 = getTlvHex(ReadCardField.track2);
		track3 = getTlvHex(ReadCardField.track3);
		randomData = getTlvString(ReadCardField.randomdata);
		plainLen = getTlvInt(ReadCardField.plaintlen);
		icData = getTlvHex(ReadCardField.icData);

		// Only for card type 3 on manufacturer IDs 12 and 23 are the raw icData bytes walked entry
		// by entry. parseTag and parseLength each return the bytes they consumed, or a negative
		// value to stop. The value is then skipped by tlv.length to reach the next entry. len
		// never changes, so the loop ends only through a break.
		if (cardType == 3 && (PosController.manufacturerId == 12
				|| PosController.manufacturerId == 23)) {
			byte[] buf = getTlv(ReadCardField.icData.getCode());
			int offset = 0;
			int len = buf.length;
			for (; len > 0;) {
				TlvEntry tlv = new TlvEntry();
				int tagLen = ByteUtils2.parseTag(tlv, buf, offset);
				if (tagLen < 0)
					break;

				offset += tagLen;

				int dataLen = ByteUtils2.parseLength(tlv, buf, offset);
				if (dataLen < 0)
					break;

				offset += dataLen;

				// tag 95: when its value is non-zero, patch the buffer and rebuild icData
				if (tlv.matches(EmvTag.TAG_95)) {

					// dst is a zeroed array of the tag's length, so a non-zero compare result
					// means tag 95 holds some non-zero byte. Only then is copyBytes applied at the
					// value offset and icData re-rendered as hex from buf. Either way, the walk
					// stops at the first tag 95.
					byte[] dst = new byte[tlv.length];
					int t = ByteUtils2.compareBytes(tlv.value, dst, dst.length);
					if (t != 0) {
						ByteUtils2.copyBytes(buf, offset, dst, 0, dst.length);
						Log.v(TAG, "change 95:");
						Log.v(TAG, "icData bytes:" + buf.length);
						icData = ByteUtils2.bytesToHex(buf, buf.length * 2, 0);
						Log.v(TAG, "icData bytes:" + buf.length);
					}
					break;
				}
				offset += tlv.length;
			}
		}

		panSerial = getTlvHex(ReadCardField.pansn);
		fallback = isTlvTrue(ReadCardField.fallback);
		pinLen = getTlvInt(ReadCardField.pinLen);
		pinBlock = getTlvHex(ReadCardField.pinblock);
		ksn = getTlvString(ReadCardField.ksn);
		mac = getTlvString(ReadCardField.mac);
		macRandom = getTlvString(ReadCardField.macrandom);
		trackPlain = isTlvTrue(ReadCardField.trackisplain);
		cardName = getTlvString(ReadCardField.cardname);
		encPan = getTlvHex(ReadCardField.encPAN);
		fallbackError = getTlvInt(ReadCardField.fallback_error);
		icKsn = getTlvHex(ReadCardField.ic_ksn);
		pinKsn = getTlvHex(ReadCardField.pin_ksn);

		// Cutting here changes the public track fields themselves. For example, a track2 of 40 hex
		// characters with a track2Len of 37 becomes 37 characters.
		if (trackPlain) {
			if (track2 != null && track2.length() > track2Len)
				track2 = track2.substring(0, track2Len);
			if (track3 != null && track3.length() > track3Len)
				track3 = track3.substring(0, track3Len);
		}
	}

	@Override
	public String toString() {
		return describe(this);
	}

	/**
	 * Covers only a subset of the fields, under Chinese labels; resultCode must be non-null
	 * because its getMessage is called.
	 */
	public static String describe(ReadCardResult2 data) {
		StringBuilder builder = new StringBuilder();
		builder.append("通讯结果:" + data.resultCode.getMessage() + "\n");
		builder.append("用卡类型:" + data.cardType + "\n");
		builder.append("用卡类型说明:" + data.getCardTypeText() + "\n");
		builder.append("是否FallBack:" + (data.fallback ? "是" : "否") + "\n");
		builder.append("主账号:" + data.pan + "\n");
		builder.append("卡有效期:" + data.expiry + "\n");
		builder.append("服务代码:" + data.serviceCode + "\n");
		builder.append("二磁道长度:" + data.track2Len + "\n");
		builder.append("磁道二信息:" + data.track2 + "\n");
		builder.append("三磁道长度:" + data.track3Len + "\n");
		builder.append("磁道三信息:" + data.track3 + "\n");
		builder.append("数据随机数:" + data.randomData + "\n");
		builder.append("卡片序列号:" + data.panSerial + "\n");
		builder.append("IC卡数据:" + data.icData + "\n");
		builder.append("PIN长度:" + data.pinLen + "\n");
		builder.append("PIN密文:" + data.pinBlock + "\n");
		return builder.toString();
	}
}
