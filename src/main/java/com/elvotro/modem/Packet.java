/*
 * Holds a byte buffer with a fill length, timing fields and an optional value listener; each
 * append method writes at index length and then advances it.
 */
package com.elvotro.modem;

import com.elvotro.prefs.ByteUtils2;

public class Packet {
	public byte[]	data = null;
	public int		length = 0;
	public int		flags = 0;
	public double 	startTime = 0;
	public double  	endTime = 0;
	public double	duration = 0;
	public Listener listener = null;

	/**
	 * The caller must size data so that length plus the payload length fits.
	 */
	public void appendBytes(byte[] payload) {
		System.arraycopy(payload, 0, data, length, payload.length);
		length += payload.length;
	}

	public void appendByte(byte b) {
		data[length] = b;
		length++;			
	}
	
	public void appendShort(short s) {
		// Writes nothing when fewer than two bytes remain, so length never passes data.length.
		if (!(length+2 <= data.length)) {
			return;
		}
        byte[] b = ByteUtils2.shortToBytesLittleEndian(s);
        System.arraycopy(b, 0, data, length, 2);
        length += 2;
	}
	
	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public static interface Listener {
		public void onValue(double value);
	}
}
