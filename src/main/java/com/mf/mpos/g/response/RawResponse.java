/*
 * Response carrying a data byte array beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

public class RawResponse extends ResultBase {

	public byte[] data;
}
