/*
 * Carries the current date from HexUtil under a fixed tag and always encodes it with a three-byte
 * length.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class TransactionDate {
	
	private String value;
	private String tag;

	public TransactionDate() {
		tag = "9A"; // tag
		value = HexUtil.getCurrentDate();
	}

	/**
	 * Every branch writes the literal length 03 rather than getLength; for example, an eight-digit
	 * value keeps only its last six digits.
	 */
	public String encode() {
		if (getValue().length() > 6) {
			// longer than three bytes: drop the first two digits
			return getTag() + "03" + getValue().substring(2);
		} else if (getValue().length() < 6) {
			// shorter than three bytes: prefix "16"
			return getTag() + "03" + "16" + getValue();
		} else {
			 
			return getTag() + "03" + getValue();
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLength() {
		return getValue().length() / 2;
	}

	public String getTag() {
		return tag;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

}
