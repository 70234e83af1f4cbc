/*
 * Carries the result of a MAC calculation: the MAC, a KSN and a random value. All three are
 * strings that stay null until set.
 */
package com.welvimex.mposlib.model;

public class CalMacResponse {
	private String mac = null;
	private String ksn = null;
	private String random = null;

	public CalMacResponse() {
	}


	public String getKsn() {
		return this.ksn;
	}

	public String getMac() {
		return this.mac;
	}

	public String getRandom() {
		return this.random;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	/**
	 * Quotes every field. An unset field prints as null inside the quotes, e.g. MAC='null'.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CalMacResponse{MAC='").append(this.mac)
				.append('\'').append(", KSN='").append(this.ksn).append('\'')
				.append(", Random='").append(this.random).append('\'')
				.append('}');
		return builder.toString();
	}
}
