/*
 * Holds three strings, from, to and type, behind plain getters and setters, and prints them in
 * toString; no method checks or converts the values.
 */
package com.cylalix.connector;

/**
 * 蓝牙mac地址实体类
 * 
 */
public class BtAddressBean {
	/**
	 * Fields start as null, and toString prints an unset field as "null".
	 */
	private String from;
	private String to;
	private String type;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The label text differs from the class name.
		return "BtAdressBean [from=" + from + ", to=" + to + ", type=" + type
				+ "]";
	}

}
