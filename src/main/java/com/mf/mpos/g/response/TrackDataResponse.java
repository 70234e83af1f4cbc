package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.MaskMode;

/**
 * Result of a track read: the card number, expiry, tracks 2 and 3 and their lengths.
 */
public class TrackDataResponse extends ResultBase {

	public byte[] randomBuffer = new byte[16];
	public int track3Length;
	public int track2Length;
	public String pan;
	public boolean success;
	public MaskMode maskMode;
	public String track3;
	public String track2;
	public String expiry;
	public byte[] randomData;
}
