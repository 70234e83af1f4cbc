/*
 * Holds one command/response exchange as plain byte-array fields (header, data, reply, key, IV,
 * MAC, salt, nonce, cipher and plain text, signature and others) plus a status byte and a type
 * byte. Each field has a matching getter and setter and no other logic. Nothing checks that fields
 * match each other, so callers decide which ones an exchange fills.
 */
package com.cylalix.apdu;

public class ApduFrame {
	/**
	 * Every array field starts null and stays null until its setter runs, so readers must handle
	 * null for any part not yet filled.
	 */
	private byte[] header=null;
	private byte[] data=null;
	private byte[] reply=null;
	private byte[] key=null; 
	private byte[] apdu=null;
	private byte[] cmd=null;
	private byte[] response=null;
	private byte[] ack=null;
	private byte[] iv=null;
	private byte[] mac=null;
	private byte[] salt=null;
	private byte[] nonce=null;
	private byte[] cipher=null;
	private byte[] plain=null;
	private byte[] signature=null;
	/**
	 * status and type are primitive bytes, so they read 0 until set, not null.
	 */
	private byte status;
	private byte type;
	public void setStatus(byte status) {
		this.status = status;
	}
	/**
	 * Setters store the caller's array reference as given and getters return that same reference,
	 * so changes to the array show through both sides.
	 */
	public void setApdu(byte[] apdu) {
		this.apdu = apdu;
	}
	public byte[] getApdu() {
		return apdu;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public void setCmd(byte[] cmd) {
		this.cmd = cmd;
	}
	
	public byte[] getCmd() {
		return cmd;
	}

	public void setResponse(byte[] response) {
		this.response = response;
	}
	
	public byte[] getResponse() {
		return response;
	}
	public void setAck(byte[] ack) {
		this.ack = ack;
	}
	
	public byte[] getAck() {
		return ack;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}
	public byte[] getHeader() {
		return header;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte[] getData() {
		return data;
	}
	public void setReply(byte[] reply) {
		this.reply = reply;
	}
	public byte[] getReply() {
		return reply;
	}
	public void setKey(byte[] key) {
		this.key = key;
	}
	public byte[] getKey() {
		return key;
	}
	
	public void setIv(byte[] iv) {
		this.iv = iv;
	}
	public byte[] getIv() {
		return iv;
	}
	public void setMac(byte[] mac) {
		this.mac = mac;
	}
	public byte[] getMac() {
		return mac;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}
	public byte[] getSalt() {
		return salt;
	}
	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}
	public byte[] getNonce() {
		return nonce;
	}
	public void setCipher(byte[] cipher) {
		this.cipher = cipher;
	}
	public byte[] getCipher() {
		return cipher;
	}
	public byte getStatus() {
		return status;
	}
	public void setPlain(byte[] plain) {
		this.plain = plain;
	}
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	public byte[] getPlain() {
		return plain;
	}
	public byte[] getSignature() {
		return signature;
	}
	public byte getType() {
		return type;
	}
}
