/*
 * Holds one tag-length-value item as hex text. encode joins the tag, the byte length and the
 * value, and TransactionHeader uses the result.
 */
package com.elvotro.bluetooth2;

import com.elvotro.fsk.decode.HexUtil;

public class CurrencyCode {
	
	private String code;
	private String tag;

	public CurrencyCode() {
		code = "0156";
		tag = "5F2A"; // tag
	}

	public String encode() {
		return getTag() + HexUtil.intToHex(getLength()) + getCode();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTag() {
		return tag;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	public int getLength() {
		// There are two hex digits per byte, so the default four-digit code gives 2; an odd digit
		// count rounds down.
		return getCode().length() / 2;
	}

}
