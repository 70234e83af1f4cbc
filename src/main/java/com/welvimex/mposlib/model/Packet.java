/*
 * Models one device message as a header, a control byte, a status byte and an optional body, and
 * encode turns it into a wire frame. The control byte's bits drive isChained and isEncrypted.
 */
package com.welvimex.mposlib.model;

import java.util.Locale;

import com.welvimex.mposlib.util.ByteUtils;

public class Packet {


	public static final byte						TYPE_0	= 0;
	public static final byte						TYPE_1	= 1;
	public static final byte						TYPE_2	= 2;
	public static final byte						TYPE_2_ALT	= 2;
	public static final byte						TYPE_3	= 3;
	private byte[]									header;
	private byte[]									body;
	/**
	 * The default 0x2F has bit 0x40 clear, and bit 4 is also clear, so a fresh packet is neither
	 * chained nor encrypted.
	 */
	private byte									control	= 0x2F;
	public byte										status;
	private String									description;
	private String									headerHex;

	public Packet() {
	}

	/**
	 * Computes the hex form once, on the first call after a header is set, then returns it from
	 * the field.
	 */
	public String getHeaderHex() {
		if ((this.header != null) && (this.headerHex == null)) {
			this.headerHex = ByteUtils.bytesToHexString(this.header);
		}
		return this.headerHex;
	}

	public boolean isChained() {
		return (0x40 & this.control) == 64;
	}

	public boolean isEncrypted() {
		return (0x1 & this.control >> 4) == 1;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getControl() {
		return this.control;
	}

	public void setControl(byte control) {
		this.control = control;
	}

	public byte getStatus() {
		return this.status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte[] getHeader() {
		return this.header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getBody() {
		return this.body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * Frame layout: STX(0x02), 2-byte length, header, control, status, body, ETX(0x03), checksum.
	 */
	public byte[] encode() {
		int bodyLength = 0;
		if ((this.body != null) && (this.body.length > 0)) {
			bodyLength = this.body.length;
		}
		// Nine fixed bytes surround the body: STX, two length bytes, two header bytes, control,
		// status, ETX and checksum.
		byte[] frame = new byte[bodyLength + 9];


		frame[0] = 2;
		// The length counts header, control and status (4) plus the body, as four decimal digits.
		// A 10-byte body gives "0014", which ByteUtils.hexStringToBytes converts, and only two
		// bytes are used.
		byte[] lengthBytes = ByteUtils.hexStringToBytes(String.format(Locale.US, "%04d", Integer.valueOf(bodyLength + 4)));
		frame[1] = lengthBytes[0];
		frame[2] = lengthBytes[1];
		// Only the first two header bytes are sent, so the header must be non-null and hold at
		// least two bytes.
		frame[3] = this.header[0];
		frame[4] = this.header[1];
		frame[5] = this.control;
		frame[6] = this.status;
		int offset = 7;
		if (bodyLength > 0) {
			System.arraycopy(this.body, 0, frame, offset, bodyLength);
			offset += bodyLength;
		}
		frame[(offset++)] = 3;
		frame[offset] = ByteUtils.calcChecksum(frame, 1, frame.length - 1);
		return frame;

	}
}
