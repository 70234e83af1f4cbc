/*
 * Mutable holder for one card read, filled by the readers and passed to ReadCardListener
 * callbacks. It has no logic or validation: each setter stores its value as given. The byte arrays
 * are kept by reference, so changing the array passed to setEncrypPin or setIcTag55Data later also
 * changes what the getters return. Unset fields stay null, or false for isQpsNoPin. Readers may
 * rewrite fields in place before passing the object on. For example, LandiJKReader replaces '='
 * with 'D' in the tracks, and LDJK_CUPTESTReader sets randomNum.
 */
package com.landicorp.android.mpos.newReader;

import com.landicorp.mpos.readerBase.BasicReaderListeners;

public class MposCardInfo {
	private String account;
	private String track1Data;
	private String track2Data;
	private String track3Data;
	private BasicReaderListeners.CardType cardType;
	/**
	 * Its accessors keep the spelling filed117, so code that maps this class by property name must
	 * use that spelling.
	 */
	private String filed117;
	// 持卡人姓名
	private String cardHolderName;
	// 持卡人密文密码
	private byte[] encrypPin;
	private String tusn;
	private byte[] icTag55Data;
	private String icCardSeqNumber;
	private String cardExpDate;
	/**
	 * The boolean accessors are named isQpsNoPin and setQpsNoPin, not getIsQpsNoPin.
	 */
	private boolean isQpsNoPin;
	
	// TUSN密文
	private String tusnEnc;
	/**
	 * Only set by LDJK_CUPTESTReader.getTusnStep; it stays null for other readers.
	 */
	private String randomNum;

	public String getFiled117() {
		return filed117;
	}

	public void setFiled117(String filed117) {
		this.filed117 = filed117;
	}

	public boolean isQpsNoPin() {
		return isQpsNoPin;
	}

	public void setQpsNoPin(boolean isQpsNoPin) {
		this.isQpsNoPin = isQpsNoPin;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getTusn() {
		return tusn;
	}

	public void setTusn(String tusn) {
		this.tusn = tusn;
	}

	public String getTusnEnc() {
		return tusnEnc;
	}

	public void setTusnEnc(String tusnEnc) {
		this.tusnEnc = tusnEnc;
	}

	public BasicReaderListeners.CardType getCardType() {
		return cardType;
	}

	public void setCardType(BasicReaderListeners.CardType cardType) {
		this.cardType = cardType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTrack1Data() {
		return track1Data;
	}

	public void setTrack1Data(String track1Data) {
		this.track1Data = track1Data;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(String track3Data) {
		this.track3Data = track3Data;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public void setEncrypPin(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getIcTag55Data() {
		return icTag55Data;
	}

	public void setIcTag55Data(byte[] icTag55Data) {
		this.icTag55Data = icTag55Data;
	}

	public String getIcCardSeqNumber() {
		return icCardSeqNumber;
	}

	public void setIcCardSeqNumber(String icCardSeqNumber) {
		this.icCardSeqNumber = icCardSeqNumber;
	}

	public String getCardExpDate() {
		return cardExpDate;
	}

	public void setCardExpDate(String cardExpDate) {
		this.cardExpDate = cardExpDate;
	}

	public String getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}
}
