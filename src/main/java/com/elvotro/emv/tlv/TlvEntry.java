/*
 * Stores one TLV item as three hex strings and converts it to bytes or to display text. The length
 * string is kept as given and never recomputed from the value, so changing the value alone leaves
 * the two out of step.
 */
package com.elvotro.emv.tlv;

import com.elvotro.fsk.decode.HexUtil;

public class TlvEntry {
	
	private String tag;
	private String length;
	private String value;

	public TlvEntry(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}

	public byte[] toBytes() {
		byte tagBytes[] = HexUtil.hexToBytes(tag);
		byte lenBytes[] = HexUtil.hexToBytes(length);
		byte valueBytes[] = HexUtil.hexToBytes(value);
		// The output is the tag bytes, then the length bytes, then the value bytes; for example,
		// tag 9C, length 01 and value 00 give three bytes.
		byte all[] = new byte[tagBytes.length + lenBytes.length + valueBytes.length];
		System.arraycopy(tagBytes, 0, all, 0, tagBytes.length);
		System.arraycopy(lenBytes, 0, all, tagBytes.length, lenBytes.length);
		System.arraycopy(valueBytes, 0, all, lenBytes.length + tagBytes.length, valueBytes.length);
		return all;
	}

	public byte[] getValueBytes() {
		return HexUtil.hexToBytes(value);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return (new StringBuilder(String.valueOf(tag))).append(length).append(value).toString();
	}

	public String toAlignedString() {
		// The length is replaced by seven spaces.
		return (new StringBuilder(String.valueOf(tag))).append("       ").append(value).toString();
	}

	public String toDebugString() {
		return (new StringBuilder("tag: ")).append(tag).append(", len: ").append(length).append(", value: ")
				.append(value).toString();
	}

}
