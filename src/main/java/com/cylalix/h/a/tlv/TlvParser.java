/*
 * Splits a byte array into TlvItem records, using one of two modes fixed by the constructor: bare
 * single-byte tags, or BER-TLV tags given as hex text. Each constructor sets only one of tags and
 * berTags, and parse picks the mode by whether berTags is set. Both modes stop at truncated data
 * and return the items found so far.
 */
package com.cylalix.h.a.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {
	
	private byte[] tags;

	/** EMV tags in hex, such as "9f26"; set instead of tags for BER-TLV data. */
	private List<String> berTags;
	
	public TlvParser(byte[] tags) {
		this.tags = tags;
	}

	public TlvParser(String[] tags) {
		berTags = new ArrayList<String>();
		for (String tag : tags) {
			// Lower-casing matters because parseBer builds its tag text with %02x, which gives
			// lower-case hex.
			berTags.add(tag.toLowerCase());
		}
	}
	
	public TlvItem[] parse(byte[] data) {
		if (berTags != null) {
			return parseBer(data);
		}
		List<TlvItem> items = new ArrayList<TlvItem>();
		for (int i = 0; i < data.length;) {
			byte tag = data[i];
			boolean matched = false;
			for(int j = 0; j < tags.length; j++) {
				if (tag == tags[j]) {
					if (i + 1 >= data.length) {
						return items.toArray(new TlvItem[0]);
					}
					// The length is one unsigned byte, from 0 to 255. For example, with tags
					// {0x01}, the data 01 02 AA BB 05 gives one item of length 2 with value AA BB,
					// and the trailing 05 is stepped over.
					int len = data[++i] & 0xFF;
					if (len > data.length - (i + 1)) {
						return items.toArray(new TlvItem[0]);
					}
					matched = true;
					byte[] value = new byte[len];
					System.arraycopy(data, ++i, value, 0, len);
					TlvItem item = new TlvItem();
					item.setValue(value);
					// The tag text is the signed decimal of the byte, so 0x9F becomes "-97", not
					// hex.
					item.setTag(String.valueOf(tag));
					item.setLength(len);
					items.add(item);
					i = i + len;
				}
			}
			if (!matched) {
				i++;
			}
		}
		return items.toArray(new TlvItem[0]);
	}
	
	/**
	 * BER-TLV: a tag whose low five bits are all set goes on while its next byte has the high bit;
	 * a length of 0x81 or 0x82 is followed by one or two length bytes. Items of tags not asked for
	 * are stepped over; the tag of an item is its lower-case hex.
	 */
	private TlvItem[] parseBer(byte[] data) {
		List<TlvItem> items = new ArrayList<TlvItem>();
		int i = 0;
		while (i < data.length) {
			int start = i;
			// For example, with 9F 26 02 12 34, 0x9F has all five low bits set, and 0x26 lacks the
			// high bit, so it ends the tag "9f26"; the length is 2 and the value is 12 34.
			if ((data[i++] & 0x1F) == 0x1F) {
				while (i < data.length && (data[i++] & 0x80) != 0) {
				}
			}
			StringBuilder tag = new StringBuilder();
			for (int t = start; t < i; t++) {
				tag.append(String.format("%02x", data[t] & 0xFF));
			}
			if (i >= data.length) {
				break;
			}
			int len = data[i++] & 0xFF;
			if (len == 0x81 || len == 0x82) {
				// 0x81 & 0x03 is 1 and 0x82 & 0x03 is 2, which gives the count of big-endian
				// length bytes that follow.
				int count = len & 0x03;
				len = 0;
				for (int n = 0; n < count && i < data.length; n++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			if (len > data.length - i) {
				break;
			}
			if (berTags.contains(tag.toString())) {
				byte[] value = new byte[len];
				System.arraycopy(data, i, value, 0, len);
				TlvItem item = new TlvItem();
				item.setTag(tag.toString());
				item.setLength(len);
				item.setValue(value);
				items.add(item);
			}
			i += len;
		}
		return items.toArray(new TlvItem[0]);
	}
}
