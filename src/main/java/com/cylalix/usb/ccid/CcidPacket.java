/*
 * Builds the packets UsbApi sends: a ten-byte header with first byte 0x6F and the payload length
 * little-endian in bytes 1 and 2, optionally followed by the payload. Also holds a fixed control
 * packet and parses a four-byte length from a reply.
 */
package com.cylalix.usb.ccid;

import android.util.Log;

/**
 * the real data sent to the reader
 */
public class CcidPacket {
	private static final String TAG = "CCID";
	static byte sequence = 0;
	public static final byte[] controlCommand = {0x72, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x00};
	public static final int HEADER_LENGTH = 10;
	
	public static byte[] buildDataPacket(byte command[], int commandlength) {
		byte[] temp = new byte[1024];
		temp[0] = 0x6F;
		// Only two length bytes are written, so a length of 5 gives 05 00 and byte 3 stays zero.
		temp[1] = (byte) ((commandlength) & 0xFF);
		temp[2] = (byte) (((commandlength) >> 8) & 0xFF);
		for (int i = 0; i < 7; i++) {
			temp[3 + i] = (byte) 0x00;
		}
		// A commandlength above 1014 overruns the 1024-byte buffer and throws.
		System.arraycopy(command, 0, temp, 10, commandlength);
		return temp;
	}
	
	public static byte[] buildEmptyPacket() {
		byte[] temp = new byte[10];
		for (int i = 0; i < HEADER_LENGTH; i++) {
			temp[i] = (byte) 0x00;
		}
		temp[0] = 0x6F;
		return temp;
	}
	
	public static int parseDataLength(int size, byte[] head, byte[] buf) {
		if (buf[0] != (byte) 0x80) {
			Log.e(TAG, "Response Data Head is not 0x80!");
			return -1;
		}
		int dataLen[] = { 0, 0, 0, 0 };
		int len = 0;
		for (int i = 0; i < 4; i++) {
			// Bytes 1 to 4 are read as unsigned values and summed little-endian, so 80 05 00 00 00
			// gives 5.
			dataLen[i] = (buf[i + 1] < 0) ? (256 + buf[i + 1]) : buf[i + 1];
			dataLen[i] *= (1 << (i * 8));
			len += dataLen[i];
		}
		return len;
	}
}
