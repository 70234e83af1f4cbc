/*
 * Describes one request: the packet to send, a listener, a retry count, a timeout and an integer
 * type. Setters return this so calls chain, e.g.
 * RequestConfig.create(l).setPacket(p).setRetries(2).
 */
package com.welvimex.mposlib.model;

public class RequestConfig {

	public PacketListener listener;
	/**
	 * Defaults are no retries and a timeout of 1000, and no unit is fixed here.
	 */
	public int retries = 0;
	public int timeout = 1000;
	public Packet packet;
	/**
	 * The type stays 0 unless setType is called.
	 */
	public int type;

	public RequestConfig() {
	}

	public static RequestConfig create(PacketListener listener) {
		RequestConfig config = new RequestConfig();
		config.setListener(listener);
		return config;
	}

	public PacketListener getListener() {
		return listener;
	}

	public RequestConfig setListener(PacketListener listener) {
		this.listener = listener;
		return this;
	}

	public int getRetries() {
		return retries;
	}

	public RequestConfig setRetries(int retries) {
		this.retries = retries;
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	public RequestConfig setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public Packet getPacket() {
		return packet;
	}

	public RequestConfig setPacket(Packet packet) {
		this.packet = packet;
		return this;
	}

	public int getType() {
		return type;
	}

	public RequestConfig setType(int type) {
		this.type = type;
		return this;
	}
}
