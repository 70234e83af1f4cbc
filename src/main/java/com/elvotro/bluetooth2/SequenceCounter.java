/*
 * Keeps a counter value as hex text under a fixed tag and encodes it as tag, byte length, then
 * value.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class SequenceCounter {
	
	private String counter;
	private String tag;

	public SequenceCounter() {
		counter = "393939";
		tag = "9f41"; 
	}

	public String encode() {
		return getTag() + HexUtil.intToHex(getLength()) + getCounter();
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public String getTag() {
		return tag;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	public int getLength() {
		// This is the byte count of the counter: the default six hex digits give 3.
		return getCounter().length() / 2;
	}

}
