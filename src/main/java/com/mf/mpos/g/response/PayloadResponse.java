/*
 * Response holding a raw byte array beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class PayloadResponse extends ResultBase {

	public byte[] raw;
}
