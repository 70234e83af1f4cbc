/*
 * Collects the parameters of one card transaction and serialises them with encodeTo into a single
 * fixed-order request. The defaults are a sale, 60-second waits and a required PIN. Callers adjust
 * fields through the setters before encoding. getDisplayName, getEffectiveAmount and getDataBlocks
 * supply derived values when no label, final amount or data blocks were set. The locale and the
 * manufacturer ID come from PosController statics, so the encoded bytes also depend on that shared
 * state.
 */
package com.mf.mpos.g.request;

import com.mf.mpos.card.CodeMapper;
import com.mf.mpos.card.PosController;
import com.mf.mpos.card.ProtocolConstants.AccessPermit;
import com.mf.mpos.card.ProtocolConstants.ClearScope;
import com.mf.mpos.card.ProtocolConstants.TransFunc;
import com.mf.mpos.message.Encoder;
import com.mf.mpos.util.ByteUtils2;

import java.util.List;
import java.util.Locale;

public class TransactionRequest {

	private ByteListener progressListener;
	byte waitTime = (byte)60;
	String label = null;
	byte txType = (byte)0x07;
	long amount = 0;
	/**
	 * -1 means no final amount was set; getEffectiveAmount then returns amount instead.
	 */
	long finalAmount = -1;
	long otherAmount = 0;

	/**
	 * While this is null, getDataBlocks returns the function's default tags from
	 * PosController.buildFunctionTags.
	 */
	List<byte[]> dataBlocks = null;
	private TransFunc func = TransFunc.FUNC_SALE;
	ClearScope encMode = ClearScope.FULL;
	AccessPermit cardMode = AccessPermit.FORBIT;
	boolean pinFlag = true;
	private boolean autoConfirm = true;
	private byte subType = (byte)0x0c;
	private byte waitSeconds = (byte)60;
	private String operatorId = "";
	private byte resultCode = (byte)0;
	int timeoutSeconds = 60;
	long elapsed = 0;
	private String remark = "";
	private boolean needReceipt = true;

	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode(byte resultCode) {
		this.resultCode = resultCode;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public long getElapsed() {
		return elapsed;
	}

	public void setElapsed(long elapsed) {
		this.elapsed = elapsed;
	}

	public ByteListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ByteListener progressListener) {
		this.progressListener = progressListener;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean getPinFlag() {
		return pinFlag;
	}

	public void setPinFlag(boolean pinFlag) {
		this.pinFlag = pinFlag;
	}

	public TransactionRequest() {
	}

	public byte getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(byte waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * An explicit label wins. Otherwise Locale.CHINA gets Chinese names for sale, balance, void
	 * and refund, and any other locale gets English names for sale and balance only. Any function
	 * left unmatched falls back to its enum name; for example, FUNC_REFUND outside CHINA gives
	 * "FUNC_REFUND".
	 */
	public String getDisplayName() {
		if (label != null)
			return label;
		if (PosController.locale != Locale.CHINA) {
			switch (func) {
			case FUNC_SALE:
				return "Sale";

			case FUNC_BALANCE:
				return "Balance";

			}
		} else {
			switch (func) {

			case FUNC_SALE:
				return "消费";
			case FUNC_BALANCE:
				return "余额查询";
			case FUNC_VOID_SALE:
				return "消费撤销";
			case FUNC_REFUND:
				return "退货";
			}

		}

		return func.name();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte getTxType() {
		return txType;
	}

	public void setTxType(byte txType) {
		this.txType = txType;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getEffectiveAmount() {
		if (finalAmount == -1)
			return amount;
		else
			return finalAmount;
	}

	public void setFinalAmount(long finalAmount) {
		this.finalAmount = finalAmount;
	}

	public long getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(long otherAmount) {
		this.otherAmount = otherAmount;
	}

	public List<byte[]> getDataBlocks() {
		if (dataBlocks == null)
			return PosController.buildFunctionTags(func);

		return dataBlocks;
	}

	public void setDataBlocks(List<byte[]> dataBlocks) {
		this.dataBlocks = dataBlocks;
	}

	public TransFunc getFunc() {
		return func;
	}

	public void setFunc(TransFunc func) {
		this.func = func;
	}

	public ClearScope getEncMode() {
		return encMode;
	}

	public void setEncMode(ClearScope encMode) {
		this.encMode = encMode;
	}

	public AccessPermit getCardMode() {
		return cardMode;
	}

	public void setCardMode(AccessPermit cardMode) {
		this.cardMode = cardMode;
	}

	public boolean getAutoConfirm() {
		return autoConfirm;
	}

	public void setAutoConfirm(boolean autoConfirm) {
		this.autoConfirm = autoConfirm;
	}

	public byte getSubType() {
		return subType;
	}

	public void setSubType(byte subType) {
		this.subType = subType;
	}

	public byte getWaitSeconds() {
		return waitSeconds;
	}

	public void setWaitSeconds(byte waitSeconds) {
		this.waitSeconds = waitSeconds;
	}

	public boolean getNeedReceipt() {
		return needReceipt;
	}

	public void setNeedReceipt(boolean needReceipt) {
		this.needReceipt = needReceipt;
	}

	public void encodeTo(Encoder encoder) {
		encoder.writeByte(txType);
		encoder.writeByte(waitTime);
		encoder.writeByte((byte)0x01);
		encoder.writeString(getDisplayName());
		// The plain amount is sent as decimal text, with zero sent as an empty string. The
		// effective amount is written separately below.
		encoder.writeString((amount == 0) ? "" : String.valueOf(amount));
		encoder.writeByte(PosController.manufacturerId);
		// Each amount is padded with "0" to 12 decimal digits, and those digits are read as hex
		// into a fixed 6-byte field, two digits per byte. Example: 1234 pads to 000000001234 and
		// is written as six bytes holding those digit pairs.
		encoder.writeFixed(ByteUtils2.hexToBytes(ByteUtils2.pad(String.valueOf(getEffectiveAmount()), "0", 12, 0), 0, 12, 0), 6);
		encoder.writeFixed(ByteUtils2.hexToBytes(ByteUtils2.pad(String.valueOf(otherAmount), "0", 12, 0), 0, 12, 0), 6);
		encoder.writeByte(CodeMapper.toCode(func));
		// The tag blocks are joined and written as one raw buffer. The first pass sizes the buffer
		// and the second copies into it, so both getDataBlocks calls must yield blocks of equal
		// total length. This matters because the default list is rebuilt on each call.
		int tagsLen = 0;
		for (byte[] tag : getDataBlocks()) {
			tagsLen += tag.length;
		}
		byte[] tagBuffer = new byte[tagsLen];
		int destPos = 0;
		for (byte[] tag : getDataBlocks()) {
			System.arraycopy(tag, 0, tagBuffer, destPos, tag.length);
			destPos += tag.length;
		}
		encoder.writeBytes(tagBuffer);
		encoder.writeByte(encMode.getCode());
		encoder.writeByte(cardMode.getCode());
		// The PIN flag goes out as ASCII '1' or '0', while the other booleans below go out as byte
		// values 1 or 0.
		encoder.writeByte(pinFlag ? (byte)'1' : (byte)'0');
		encoder.writeByte(autoConfirm ? (byte)1 : (byte)0);
		encoder.writeByte(subType);
		encoder.writeByte(waitSeconds);
		encoder.writeByte(needReceipt ? (byte)1 : (byte)0);
		// The operator ID is left-aligned and space-padded to at least 6 characters; longer IDs
		// are not cut.
		encoder.writeText(String.format("%-6s", operatorId));
		encoder.writeString(remark);
		encoder.writeByte(resultCode);
	}

	/**
	 * Per-byte callback type; this class only stores the listener and hands it back through its
	 * getter.
	 */
	public interface ByteListener {

		public void onByte(byte data);
	}

}
