/*
 * Callback pair that receives a packet once it has been received or sent.
 */
package com.welvimex.mposlib.model;

public interface PacketListener {

	public void onReceived(Packet packet);

	public void onSent(Packet packet);

}
