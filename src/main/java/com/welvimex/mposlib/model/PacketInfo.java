/*
 * Pairs a description with an optional packet. The packet constructor copies the packet's
 * description, and the string constructor leaves the packet null.
 */
package com.welvimex.mposlib.model;

public class PacketInfo {

	private Packet packet;
	private String description;

	public PacketInfo(String description) {
		this.description = description;
	}

	public PacketInfo(Packet packet) {
		this.packet = packet;
		// Dereferences the packet at once, so passing null throws NullPointerException.
		this.description = this.packet.getDescription();
	}

	public Packet getPacket() {
		return packet;
	}

	public void setPacket(Packet packet) {
		this.packet = packet;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
