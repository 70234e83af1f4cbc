/*
 * Parses and builds tag-length-value data held as hex strings or byte arrays. Each parser assumes
 * one layout, ranging from hex text with tags known in advance to byte arrays with one- or
 * two-byte tags and short or extended lengths. All parsers return maps keyed by each tag's hex, so
 * a repeated tag keeps only its last value. encodeTlv and encodeNonEmptyTlv go the other way and
 * write map entries in the order of a given tag list.
 */
package com.b.a.a.util;

import java.util.ArrayList;
import java.util.HashMap;

public class TlvMapCodec {

	/**
	 * Expects respData to hold, for each tag in tagArray order, the tag text, then two hex digits
	 * giving the value length in bytes, then the value. Example: tag "9F01" and respData
	 * "9F0102ABCD..." read length 02, store "ABCD" and continue from index 10. The tag text is
	 * skipped by its length and never compared.
	 */
	public static HashMap<String, String> parseLengthPrefixedMap(ArrayList<String> tagArray, String respData) {

		HashMap<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < tagArray.size(); i++) {
			// 键为tag
			map.put(tagArray.get(i),
				respData.substring(tagArray.get(i).length() + 2, tagArray.get(i).length() + 2
					+ (Integer.valueOf(respData.substring(tagArray.get(i).length(), tagArray.get(i).length() + 2),
						16) * 2)));
			// Cuts off the consumed entry so the next tag's text starts at index 0.
			respData = respData.substring(tagArray.get(i).length() + 2
				+ (Integer.valueOf(respData.substring(tagArray.get(i).length(), tagArray.get(i).length() + 2), 16) * 2),
				respData.length());
		}
		return map;
	}

	/**
	 * Reads a header tag (two bytes when its low five bits are all 1, else one byte), then a
	 * one-byte count of tag-list bytes, then a tag list of tag and one-byte-length pairs, then all
	 * the values back to back.
	 */
	public static HashMap<String, byte[]> parseTagMapWithLength(byte[] bytes) {

		HashMap<String, byte[]> result = new HashMap<String, byte[]>();
		int i = 0;
		byte length = 0;

		// An empty array skips the header and leaves i and length at 0.
		if (bytes.length > 0) {

			if ((bytes[i] & 0x1F) == 0x1F) {

				i++;
			}
			i++;
			length = bytes[i];
			i++;

		}

		byte[] tags = ByteUtil.subBytes(bytes, i, length);

		i += length;

		byte[] values = ByteUtil.subBytes(bytes, i, bytes.length - i);

		i = 0;

		byte[] tagByte;
		byte[] value;
		int j = 0;
		// Example: the tag list 9F 02 06 5A 08 maps "9F02" to values[0..5] and "5A" to
		// values[6..13]; j tracks the offset into values.
		for (; i < tags.length; i++) {

			if ((tags[i] & 0x1F) == 0x1F) {

				tagByte = new byte[] { tags[i], tags[++i] };

			} else {

				tagByte = new byte[] { tags[i] };
			}
			// The pre-increment moves past the tag to its length byte, and the loop's i++ then
			// lands on the next tag.
			int temp = tags[++i] & 0xFF;
			value = new byte[temp];

			System.arraycopy(values, j, value, 0, value.length);

			result.put(HexUtil.bytesToHex(tagByte), value);

			j += value.length;
		}

		return result;
	}

	/**
	 * Handles only one-byte tags and one-byte lengths, reading from index 0 while i is below
	 * length. Example: 01 02 AA BB 03 01 CC with length 7 maps "01" to AA BB and "03" to CC,
	 * ending at i = 7.
	 */
	public static HashMap<String, byte[]> parseFixedTlvMap(byte[] bytes, int length) {

		HashMap<String, byte[]> reusultTlv = new HashMap<String, byte[]>();

		int i = 0;
		while (i < length) {

			byte[] buffer = { bytes[i] };

			i++;

			byte[] value = new byte[bytes[i] & 0xFF];

			System.arraycopy(bytes, i + 1, value, 0, value.length);
			// Skips the length byte and the value to land on the next tag.
			i = i + value.length + 1;
			reusultTlv.put(HexUtil.bytesToHex(buffer), value);
		}
		return reusultTlv;
	}

	/**
	 * Parses entries from startTlvIndex up to startTlvIndex + length. A tag takes two bytes when
	 * its low five bits are all 1, and lengths come in short or extended form.
	 */
	public static HashMap<String, byte[]> parseTlvRange(byte[] bytes, int startTlvIndex, int length) {

		HashMap<String, byte[]> resultTlv = new HashMap<String, byte[]>();
		int i = startTlvIndex;
		while (i < startTlvIndex + length) {
			byte[] buffer = null;
			if ((bytes[i] & 0x1F) == 0x1F) {
				buffer = new byte[] { bytes[i], bytes[i + 1] };
				i++;
			} else {
				buffer = new byte[] { bytes[i] };
			}
			i++;
			int temp = bytes[i] & 0xFF;
			// 0x81 means the next byte is the length, and 0x82 means the next two bytes form a
			// big-endian length; for example, 82 01 2C gives 300.
			if (temp == 0x81) {
				i++;
				temp = bytes[i] & 0xFF;
			} else if (temp == 0x82) {
				temp = ((bytes[i + 1] & 0xFF) << 8) | (bytes[i + 2] & 0xFF);
				// Every branch leaves i on the last length byte, so the value starts at i + 1.
				i += 2;
			}
			byte[] value = new byte[temp];
			System.arraycopy(bytes, i + 1, value, 0, value.length);
			i = i + value.length + 1;

			// 这里存储的是tag
			resultTlv.put(HexUtil.bytesToHex(buffer), value);
		}
		return resultTlv;
	}

	/**
	 * Sizes the output in a first pass and fills it in a second; both passes must apply the same
	 * rules, or arraycopy runs past the end. Tags missing from the map are skipped, and map
	 * entries not named in strarray are never written.
	 */
	public static byte[] encodeTlv(HashMap<String, byte[]> bytes, String[] strarray) {
		int length = 0;
		for (String key : strarray) {

			byte[] value = bytes.get(key);

			if (value != null) {

				Logger.debug("TLV encodeTlv", " tag : " + key + "V.length: " + value.length);
			}

			if (value != null) {
				// A key of four hex digits is a two-byte tag, one byte more than the base count of
				// 2 added below (one tag byte plus one length byte).
				if (key.length() == 4) {
					length = length + 1;
				}
				if (value.length > 127) {
					if (value.length > 127 && value.length <= 255) {
						length = length + 1;
					}
					if (value.length > 255) {
						length = length + 2;
					}
				}
				// Example: key "9F02" with a 300-byte value counts 1 + 2 + 2 + 300 = 305, that is
				// two tag bytes, 0x82 plus two length bytes, then the value.
				length = length + 2 + value.length;
			}
		}
		byte[] result = new byte[length];
		int i = 0;
		for (String key : strarray) {
			byte[] tlv = bytes.get(key);
			if (tlv != null) {
				byte[] buffer = HexUtil.hexToBytes(key);
				System.arraycopy(buffer, 0, result, i, buffer.length);
				i = i + buffer.length;

				// Lengths up to 127 take one byte, 128 to 255 take 0x81 plus one byte, and larger
				// ones take 0x82 plus two bytes, the same forms parseTlvRange reads.
				if (tlv.length <= 127) {
					result[i] = (byte) tlv.length;
					i++;
				} else if (tlv.length > 127 && tlv.length <= 255) {
					byte[] tlvlength = ByteUtil.intToBytes(tlv.length);
					result[i] = (byte) 0x81;
					i++;
					result[i] = tlvlength[3];
					i++;
				} else if (tlv.length > 255) {
					byte[] tlvlength = ByteUtil.intToBytes(tlv.length);
					result[i] = (byte) 0x82;
					i++;
					result[i] = tlvlength[2];
					i++;
					result[i] = tlvlength[3];
					i++;
				}
				System.arraycopy(tlv, 0, result, i, tlv.length);
				i = i + tlv.length;
			}
		}
		return result;
	}
	// 如果key对应的值为空，则该字段直接忽略
	public static byte[] encodeNonEmptyTlv(HashMap<String, byte[]> bytes, String[] strarray) {
		int length = 0;
		for (String key : strarray) {

			byte[] value = bytes.get(key);

			if (value != null) {

				Logger.debug("TLV encodeTlv", " tag : " + key + "V.length: " + value.length);
			}

			if (value != null && value.length != 0) {
				if (key.length() == 4) {
					length = length + 1;
				}
				if (value.length > 127) {
					if (value.length > 127 && value.length <= 255) {
						length = length + 1;
					}
					if (value.length > 255) {
						length = length + 2;
					}
				}
				length = length + 2 + value.length;
			}
		}
		byte[] result = new byte[length];
		int i = 0;
		for (String key : strarray) {
			byte[] tlv = bytes.get(key);
			if (tlv != null && tlv.length!=0) {
				byte[] buffer = HexUtil.hexToBytes(key);
				System.arraycopy(buffer, 0, result, i, buffer.length);
				i = i + buffer.length;

				if (tlv.length <= 127) {
					result[i] = (byte) tlv.length;
					i++;
				} else if (tlv.length > 127 && tlv.length <= 255) {
					byte[] tlvlength = ByteUtil.intToBytes(tlv.length);
					result[i] = (byte) 0x81;
					i++;
					result[i] = tlvlength[3];
					i++;
				} else if (tlv.length > 255) {
					byte[] tlvlength = ByteUtil.intToBytes(tlv.length);
					result[i] = (byte) 0x82;
					i++;
					result[i] = tlvlength[2];
					i++;
					result[i] = tlvlength[3];
					i++;
				}
				System.arraycopy(tlv, 0, result, i, tlv.length);
				i = i + tlv.length;
			}
		}
		return result;
	}

}
