/*
 * Holds one typed value whose type byte decides its form. Codes 1, 2, 4, 5, 6, 8, 9, 10, 11 and 12
 * are read and printed as an int. Codes 3 and 7 are read as a byte payload and printed as hex.
 * setType must be called before parseFrom, because the type picks which reader method is used.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.util.ByteUtils2;

public class TlvValue extends ResultBase {

	byte type;
	byte[] payload;
	int value;

	public TlvValue() {
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		switch (type) {
		case (byte) 0x01:
		case (byte) 0x02:
		case (byte) 0x04:
		case (byte) 0x05:
		case (byte) 0x06:
		case (byte) 0x08:
		case (byte) 0x09:
		case (byte) 0x0a:
		case (byte) 0x0b:
		case (byte) 0x0c:
			sb.append(Integer.toString(value));
			break;
		case (byte) 0x03:
		case (byte) 0x07:
			sb.append(ByteUtils2.toHexString(payload));
			break;
		}
		return sb.toString();
	}

	/**
	 * Any other type reads nothing from the reader and leaves value and payload unchanged;
	 * toString likewise returns an empty string for such types.
	 */
	public void parseFrom(ApduMessage reader) {
		switch (type) {
		case (byte) 0x01:
		case (byte) 0x02:
		case (byte) 0x04:
		case (byte) 0x05:
		case (byte) 0x06:
		case (byte) 0x08:
		case (byte) 0x09:
		case (byte) 0x0a:
		case (byte) 0x0b:
		case (byte) 0x0c:
			value = reader.readInt();
			break;
		case (byte) 0x03:
		case (byte) 0x07:
			payload = reader.readBytes();
			break;
		}
	}
}
