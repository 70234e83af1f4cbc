/*
 * Bundles a command's raw response bytes, an integer result code and the callback to notify, each
 * set through plain setters.
 */
package com.welvimex.mposlib.model;

import com.welvimex.mposlib.api.CommandCallback;

public class CommandResult {
	private byte[] data;
	private CommandCallback callback;
	/**
	 * Stays 0 until setCode is called.
	 */
	private int code;

	public CommandResult() {
	}


	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public CommandCallback getCallback() {
		return this.callback;
	}

	public void setCallback(CommandCallback callback) {
		this.callback = callback;
	}

	public int getCode() {
		return this.code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
