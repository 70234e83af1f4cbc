/*
 * Holds the outcome of a PIN entry: the encrypted PIN data, KSN and random value as strings, plus
 * a key id and PIN length as single bytes.
 */
package com.welvimex.mposlib.model;

public class InputPinResponse {
	private String encryptedData = null;
	private String ksn = null;
	/**
	 * These byte fields default to 0 rather than null, so an unset key id or length looks the same
	 * as a real zero.
	 */
	private byte keyId;
	private byte pinLength;
	private String random = null;
	

	public InputPinResponse() {
	}


	public String getEncryptedData() {
		return this.encryptedData;
	}

	public String getKsn() {
		return this.ksn;
	}

	public byte getKeyId() {
		return this.keyId;
	}

	public byte getPinLength() {
		return this.pinLength;
	}

	public String getRandom() {
		return this.random;
	}

	public void setEncryptedData(String encryptedData) {
		this.encryptedData = encryptedData;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setKeyId(byte keyId) {
		this.keyId = keyId;
	}

	public void setPinLength(byte pinLength) {
		this.pinLength = pinLength;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	/**
	 * Bytes are appended as signed decimals, so a byte above 127 prints negative; for example,
	 * 0x90 shows as -112.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InputPinResponse{keyID=").append(this.keyId)
				.append(", pinLen=").append(this.pinLength)
				.append(", encryptedData='").append(this.encryptedData)
				.append('\'').append(", KSN='").append(this.ksn).append('\'')
				.append(", Random='").append(this.random).append('\'')
				.append('}');
		return builder.toString();
	}
}
