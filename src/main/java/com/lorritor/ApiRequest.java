/*
 * Serializable carrier for a request's URL and body. The key and nonce arrays stay null until
 * assigned, and toString prints them through Arrays.toString, which shows "null" in that case.
 */
package com.lorritor;

import java.io.Serializable;
import java.util.Arrays;

public class ApiRequest implements Serializable {
	public String url;
	public String body;
	public byte[] hmacKey;
	public byte[] aesKey;
	public byte[] nonce;


	public ApiRequest(String url, String body) {
		this.url = url;
		this.body = body;

	}

	@Override
	public String toString() {
		return "Request{" +
				"url='" + url + '\'' +
				", body='" + body + '\'' +
				", hmacKey=" + Arrays.toString(hmacKey) +
				", aesKey=" + Arrays.toString(aesKey) +
				", nonce=" + Arrays.toString(nonce) +
				'}';
	}
}
