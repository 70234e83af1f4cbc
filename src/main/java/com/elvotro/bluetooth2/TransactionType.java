/*
 * Holds a type value as hex text under a fixed tag and encodes it as tag, byte length, then value.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class TransactionType {
	
	private String type;
	private String tag;

	public TransactionType() {
		type = "00";
		tag = "9C"; // tag
	}

	public String encode() {
		return getTag() + HexUtil.intToHex(getLength()) + getType();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	public int getLength() {
		// The default "00" gives 1.
		return getType().length() / 2;
	}

}
