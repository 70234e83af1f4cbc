/*
 * Parses a hex string into a list of TlvEntry items by reading tag, length and value in turn.
 * readTagBytes and readLengthBytes size each field from its first byte, and parseTlv checks bounds
 * before every read.
 */
package com.elvotro.emv.tlv;

import com.elvotro.fsk.decode.HexUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlvUtil {
	private static final String lineSeparator = System.getProperty("line.separator");

	static {
		// zero-padded to 236 bytes
		tagTable = Arrays.copyOf(new byte[] { -97, 16, 8, 0, 0, 0, 0, 0, 0, 0, 
				0, -102, 3, 17, 18, 8, -100, 1, 0, -97, 
				2, 6, 0, 0, 0, 16, 0, 0, 95, 42, 
				2, 1, 17, 113, -127, -56 }, 236);
	}
	
	public static byte[] readTagBytes(int idx, byte b[]) {
		// Low five bits all set mean a two-byte tag, so 0x9F gives two bytes and 0x9A gives one;
		// there is no bounds check, so the caller must ensure idx+1 exists.
		if ((b[idx] & 0x1f) == 31)
			return (new byte[] { b[idx], b[idx + 1] });
		else
			return (new byte[] { b[idx] });
	}

	public static byte[] readLengthBytes(int idx, byte b[]) {
		// A clear high bit means this byte is the length itself; otherwise the result includes
		// this first byte, so 0x81 yields two bytes.
		if ((b[idx] & 0x80) == 0)
			return (new byte[] { b[idx] });
		// long form: the low bits give the number of following length bytes
		byte sk = (byte) ((b[idx] & 0x7f) + 1);
		byte buff[] = new byte[sk];
		System.arraycopy(b, idx, buff, 0, sk);
		return buff;
	}

	public static List<TlvEntry> parseTlv(String tlvStr) {
		int idx = 0;

		byte b[] = HexUtil.hexToBytes(tlvStr);
		List<TlvEntry> elements = new ArrayList<TlvEntry>();
		do {
			if (idx >= b.length)
				break;
			if ((b[idx] & 0x1f) == 31 && idx + 1 >= b.length)
				break;
			byte tagBytes[] = readTagBytes(idx, b);
			idx += tagBytes.length;

			if (idx >= b.length)
				break;
			// Like the two-byte tag check above, this stops if a long-form length would run past
			// the end.
			if ((b[idx] & 0x80) != 0 && (b[idx] & 0x7f) + 1 > b.length - idx)
				break;
			byte lengthBytes[] = readLengthBytes(idx, b);
			idx += lengthBytes.length;

			int l = 0;
			if (lengthBytes.length == 1) {
				l = lengthBytes[0];
			} else {
				// The byte after the prefix is read as unsigned: 0x90 is -112 as a byte, and
				// adding 256 gives 144.
				if (lengthBytes[1] < 0) {
					l = lengthBytes[1] + 256;
				} else {
					l = lengthBytes[1];
				}
			}
			// Any malformed or truncated item ends the loop, which returns the entries parsed so
			// far without raising an error.
			if (l < 0 || l > b.length - idx)
				break;
			byte valueBytes[] = copyBytes(idx, b, l);
			idx += valueBytes.length;

			elements.add(new TlvEntry(HexUtil.bytesToHex(tagBytes, 0, tagBytes.length), HexUtil.bytesToHex(lengthBytes, 0, lengthBytes.length),
					HexUtil.bytesToHex(valueBytes, 0, valueBytes.length)));
		} while (true);
		return elements;
	}

	public static byte[] copyBytes(int idx, byte buff[], int l) {
		byte b[] = new byte[l];
		System.arraycopy(buff, idx, b, 0, l);
		return b;
	}

	private static void toHexDump(byte buf[]) {
		String output = "";
		for (int i = 0; i < buf.length; i++) {
			String str;
			if (buf[i] < 0)
				str = Integer.toHexString(buf[i] + 256);
			else
				str = Integer.toHexString(buf[i]);
			if (str.length() == 1)
				str = (new StringBuilder("0")).append(str).toString();
			output = (new StringBuilder(String.valueOf(output))).append(str).toString();
			output = (new StringBuilder(String.valueOf(output))).append(" ").toString();
			if ((i + 1) % 16 == 0)
				output = (new StringBuilder(String.valueOf(output))).append(lineSeparator).toString();
		}

	}

	public static final byte tagTable[];

}
