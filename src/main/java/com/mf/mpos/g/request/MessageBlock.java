/*
 * Holds one request block, made of a type byte, a data array and an optional extra array, and
 * writes them to an Encoder in that order. The ofTypeN factories fix the type code. Types 1 to 4
 * carry null data and type 5 carries the caller's array. Types 6, 9 and 10 pack two ints and types
 * 7, 11 and 12 pack one, each as a little-endian 4-byte value. Type 8 puts its int in data and the
 * caller's bytes in extra.
 */
package com.mf.mpos.g.request;

import com.mf.mpos.message.Encoder;

public class MessageBlock {

	byte type;
	byte[] data;
	byte[] extra = null;

	public static MessageBlock ofType1() {
		return new MessageBlock(0x1, null);
	}

	public static MessageBlock ofType2() {
		return new MessageBlock(0x2, null);
	}

	public static MessageBlock ofType3() {
		return new MessageBlock(0x3, null);
	}

	public static MessageBlock ofType4() {
		return new MessageBlock(0x4, null);
	}

	public static MessageBlock ofType5(byte[] data) {
		return new MessageBlock(0x5, data);
	}

	/**
	 * Stores value little-endian in dst[offset] through dst[offset + 3] and returns the 4 bytes
	 * written; dst needs room for them. Example: 0x12345678 at offset 0 gives 78 56 34 12.
	 */
	static int writeInt(int value, byte[] dst, int offset) {
		dst[offset + 0] = (byte)(value & 0xff);
		dst[offset + 1] = (byte)((value >> 8) & 0xff);
		dst[offset + 2] = (byte)((value >> 16) & 0xff);
		dst[offset + 3] = (byte)((value >> 24) & 0xff);
		return 4;
	}

	public static MessageBlock ofType6(int value1, int value2) {
		byte[] bb = new byte[8];
		writeInt(value1, bb, 0);
		writeInt(value2, bb, 4);
		return new MessageBlock(0x6, bb);
	}

	public static MessageBlock ofType7(int value1) {
		byte[] bb = new byte[4];
		writeInt(value1, bb, 0);
		return new MessageBlock(0x7, bb);
	}

	public static MessageBlock ofType8(int value1, byte[] data) {
		byte[] bb = new byte[4];
		writeInt(value1, bb, 0);
		return new MessageBlock(0x8, bb, data);
	}

	public static MessageBlock ofType9(int value1, int value2) {
		byte[] bb = new byte[8];
		writeInt(value1, bb, 0);
		writeInt(value2, bb, 4);
		return new MessageBlock(0x9, bb);
	}

	public static MessageBlock ofType10(int value1, int value2) {
		byte[] bb = new byte[8];
		writeInt(value1, bb, 0);
		writeInt(value2, bb, 4);
		return new MessageBlock(0xa, bb);
	}

	public static MessageBlock ofType11(int value1) {
		byte[] bb = new byte[4];
		writeInt(value1, bb, 0);
		return new MessageBlock(0xb, bb);
	}

	public static MessageBlock ofType12(int value1) {
		byte[] bb = new byte[4];
		writeInt(value1, bb, 0);
		return new MessageBlock(0xc, bb);
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	public MessageBlock(int type, byte[] byteArray) {
		setType((byte)type);
		setData(byteArray);
	}

	public MessageBlock(int type, byte[] byteArray, byte[] extra) {
		setType((byte)type);
		setData(byteArray);
		setExtra(extra);
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * The type goes first and the data is written through writeBlock. Extra follows through
	 * writeBytes, and only when it is non-null.
	 */
	public void encodeTo(Encoder encoder) {
		encoder.writeByte(getType());
		encoder.writeBlock(getData());
		if (getExtra() != null) {
			encoder.writeBytes(getExtra());
		}
	}
}
