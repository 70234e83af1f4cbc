/*
 * Carries the current time from HexUtil under a fixed tag and encodes it as tag, byte length, then
 * value.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class TransactionTime {
	private String time;
	private String tag;

	public TransactionTime() {
		time = HexUtil.getCurrentTime();
		tag = "9F21"; // tag
	}

	public String encode() {
		return getTag() + HexUtil.intToHex(getLength()) + getTime();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	public int getLength() {
		// Half the hex digit count; an odd-length string rounds down.
		return getTime().length() / 2;
	}

}
