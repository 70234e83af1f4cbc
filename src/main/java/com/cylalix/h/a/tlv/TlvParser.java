package com.cylalix.h.a.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {
	
	private byte[] tags;
	
	public TlvParser(byte[] tags) {
		this.tags = tags;
	}
	
	public TlvItem[] parse(byte[] data) {
		List<TlvItem> items = new ArrayList<TlvItem>();
		for (int i = 0; i < data.length;) {
			byte tag = data[i];
			boolean matched = false;
			for(int j = 0; j < tags.length; j++) {
				if (tag == tags[j]) {
					if (i + 1 >= data.length) {
						return items.toArray(new TlvItem[0]);
					}
					int len = data[++i] & 0xFF;
					if (len > data.length - (i + 1)) {
						return items.toArray(new TlvItem[0]);
					}
					matched = true;
					byte[] value = new byte[len];
					System.arraycopy(data, ++i, value, 0, len);
					TlvItem item = new TlvItem();
					item.setValue(value);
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
	
}
