/*
 * Holds one element parsed by TlvParser: its tag text, its value length in bytes, and a freshly
 * copied array of the value bytes.
 */
package com.cylalix.h.a.tlv;

public class TlvItem {

	private String tag;

	private int length;
	
	private byte[] value;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

}
