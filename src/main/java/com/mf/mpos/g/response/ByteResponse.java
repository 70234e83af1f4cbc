/*
 * Response carrying a single byte code on top of ResultBase.
 */
package com.mf.mpos.g.response;

/**
 * 返回字节的指令
 */
public class ByteResponse extends ResultBase {

	public byte code;
}
