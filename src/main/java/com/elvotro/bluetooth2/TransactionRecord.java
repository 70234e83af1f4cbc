/*
 * Mutable holder for the values of one card transaction, from the amount and card data to protocol
 * byte arrays and status bytes. Values go in through setters and come back through getters; none
 * of them checks, converts or copies, so the record is only as consistent as the code that fills
 * it. Nothing here is synchronized, so one instance shared across threads needs outside locking.
 * Apart from three fields the constructor sets to -1, everything begins at Java's defaults.
 */
package com.elvotro.bluetooth2;

public class TransactionRecord {
	private byte reason;
	/**
	 * It is public, so callers may write it directly as well as through setStatus; getStatus reads
	 * the same field either way.
	 */
	public byte status;
	private int sequence;
	private byte channel;
	private TradeType tradeType;
	/**
	 * Array fields such as this one hold exactly the array passed to the setter, not a copy, and
	 * stay null until a setter is called.
	 */
	private byte[] cardNumber;
	private byte track2[]; 
	private byte[] pinBlock;
	private byte[] terminalId;
	private byte[] issuerCode; 
	/**
	 * This is a plain int with no range check; the setter accepts negative values as well.
	 */
	private int amount;
	private byte keyIndex;
	private boolean signatureRequired;
	private boolean pinRequired;
	private boolean forced;
	private boolean cancelled;
	private byte[] issuerData;
	private byte[] appCryptogram;
	private byte[] recordBytes;
	/**
	 * lastCode and lastStatus start at -1 from the constructor; as a byte that is 0xFF, so a
	 * stored 0xFF reads the same as never set.
	 */
	private byte lastCode;
	private byte lastStatus;
	private byte errorCode;
	private byte[] merchantId;
	private byte[] track1;
	private byte flags;
	private byte[] dfName;
	private byte currencyFlag;
	private byte statusFlag;
	private byte[] cardHash;
	/**
	 * Starts at -1 from the constructor, so a value of 0 means it was set explicitly.
	 */
	private int offset;
	
	
	private byte[] terminalCapabilities;
	private byte[] unpredictableNumber;
	private byte[] atc;
	private byte[] tvr;
	private byte[] cvmResults;
	
	
	private byte[] pdolBytes;
	private byte[] appLabel;
	private byte[]  aid;
	private byte pinTryCount;

	private byte retryCount;
	private byte[] fileBytes;
	private byte[] scriptBytes;
	private byte[] resultBytes;
	private byte[] requestData;
	private byte[] ackData;
	private byte tagCount;
	private byte[] statusWord;
	private byte mode;
	private byte level;
	private byte[] responseData;

	private byte[] signature;

	/**
	 * Returns the field as last written, whether by setStatus or by direct access.
	 */
	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public TradeType getTradeType() {
		return tradeType;
	}

	/**
	 * Accepts null, which getTradeType then returns; no default trade type is set.
	 */
	public void setTradeType(TradeType tradeType) {
		this.tradeType = tradeType;
	}

	public byte getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	 

	public byte[] getCardNumber() {
		return cardNumber;
	}

	/**
	 * Stores the reference itself, so writes to the caller's array afterwards change what
	 * getCardNumber returns.
	 */
	public void setCardNumber(byte[] cardNumber) {
		this.cardNumber = cardNumber;
	}

	public boolean isPinRequired() {
		return pinRequired;
	}

	public void setPinRequired(boolean pinRequired) {
		this.pinRequired = pinRequired;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	/**
	 * The boolean flags default to false and are independent; setting one does not change another.
	 */
	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	 
	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * There is no check, so any int can be stored, including the -1 start value.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public byte[] getAppCryptogram() {
		return appCryptogram;
	}

	public void setAppCryptogram(byte[] appCryptogram) {
		this.appCryptogram = appCryptogram;
	}

	public byte[] getIssuerData() {
		return issuerData;
	}

	public void setIssuerData(byte[] issuerData) {
		this.issuerData = issuerData;
	}

	public byte[] getTerminalCapabilities() {
		return terminalCapabilities;
	}

	public void setTerminalCapabilities(byte[] terminalCapabilities) {
		this.terminalCapabilities = terminalCapabilities;
	}

	public byte[] getAtc() {
		return atc;
	}

	public void setAtc(byte[] atc) {
		this.atc = atc;
	}

	public byte[] getTvr() {
		return tvr;
	}

	public void setTvr(byte[] tvr) {
		this.tvr = tvr;
	}

	public byte[] getCvmResults() {
		return cvmResults;
	}

	public void setCvmResults(byte[] cvmResults) {
		this.cvmResults = cvmResults;
	}

	public byte[] getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public void setUnpredictableNumber(byte[] unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}

	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public byte[] getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(byte[] appLabel) {
		this.appLabel = appLabel;
	}

	public byte getPinTryCount() {
		return pinTryCount;
	}

	/**
	 * A byte holds -128 to 127, so a count above 127 that is cast on the way in reads back
	 * negative.
	 */
	public void setPinTryCount(byte pinTryCount) {
		this.pinTryCount = pinTryCount;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public byte[] getTrack2() {
		return track2;
	}

	public void setTrack2(byte[] track2) {
		this.track2 = track2;
	}

	public byte[] getTrack1() {
		return track1;
	}

	public void setTrack1(byte[] track1) {
		this.track1 = track1;
	}

	public byte[] getDfName() {
		return dfName;
	}

	public void setDfName(byte[] dfName) {
		this.dfName = dfName;
	}

	public byte getCurrencyFlag() {
		return currencyFlag;
	}

	public void setCurrencyFlag(byte currencyFlag) {
		this.currencyFlag = currencyFlag;
	}

	public byte getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(byte statusFlag) {
		this.statusFlag = statusFlag;
	}

	public byte[] getCardHash() {
		return cardHash;
	}

	public void setCardHash(byte[] cardHash) {
		this.cardHash = cardHash;
	}

	public byte[] getPinBlock() {
		return pinBlock;
	}

	public void setPinBlock(byte[] pinBlock) {
		this.pinBlock = pinBlock;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

 

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/**
	 * Only these three fields get non-default start values; every other number is 0, every boolean
	 * false and every array or object null.
	 */
	public TransactionRecord() {
		offset = -1;
		lastCode = -1;
		lastStatus = -1;
	}

	public byte getReason() {
		return reason;
	}

	public void setReason(byte reason) {
		this.reason = reason;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}

	public byte[] getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(byte[] merchantId) {
		this.merchantId = merchantId;
	}

	public byte getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(byte retryCount) {
		this.retryCount = retryCount;
	}

	public byte[] getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(byte[] terminalId) {
		this.terminalId = terminalId;
	}

	public byte[] getIssuerCode() {
		return issuerCode;
	}

	public void setIssuerCode(byte[] issuerCode) {
		this.issuerCode = issuerCode;
	}

	public byte getTagCount() {
		return tagCount;
	}

	public void setTagCount(byte tagCount) {
		this.tagCount = tagCount;
	}

	public byte[] getRequestData() {
		return requestData;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public byte[] getAckData() {
		return ackData;
	}

	public void setAckData(byte[] ackData) {
		this.ackData = ackData;
	}

	public byte[] getStatusWord() {
		return statusWord;
	}

	public void setStatusWord(byte[] statusWord) {
		this.statusWord = statusWord;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * Passing -1 restores the constructor's start value.
	 */
	public void setLastCode(byte lastCode) {
		this.lastCode = lastCode;
	}

	public void setRecordBytes(byte[] recordBytes) {
		this.recordBytes = recordBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	public void setLastStatus(byte lastStatus) {
		this.lastStatus = lastStatus;
	}

	public void setScriptBytes(byte[] scriptBytes) {
		this.scriptBytes = scriptBytes;
	}

	public void setResultBytes(byte[] resultBytes) {
		this.resultBytes = resultBytes;
	}

	/**
	 * Declared among the methods; like the other array fields it stays null until setAuthData
	 * runs.
	 */
	private byte[] authData;
	public void setAuthData(byte[] authData) {
		this.authData = authData;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	/**
	 * Declared after its setter, which Java permits; it stays null until setCertificate runs.
	 */
	private byte[] certificate;
	public byte getLastCode() {
		return lastCode;
	}

	public byte[] getRecordBytes() {
		return recordBytes;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public byte getLastStatus() {
		return lastStatus;
	}

	public byte[] getScriptBytes() {
		return scriptBytes;
	}

	public byte[] getResultBytes() {
		return resultBytes;
	}

	public byte[] getAuthData() {
		return authData;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public byte[] getPdolBytes() {
		return pdolBytes;
	}

	public void setPdolBytes(byte[] pdolBytes) {
		// Like the other array setters, it keeps the given array as is.
		this.pdolBytes = pdolBytes;
	}
	
}
