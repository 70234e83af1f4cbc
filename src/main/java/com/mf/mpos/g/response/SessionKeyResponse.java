/*
 * Holds two byte arrays, each preallocated at 8 bytes, beside the ResultBase fields.
 */
package com.mf.mpos.g.response;

public class SessionKeyResponse extends ResultBase {

	public byte[] sessionKey = new byte[8];
	public byte[] checkKey = new byte[8];
}
