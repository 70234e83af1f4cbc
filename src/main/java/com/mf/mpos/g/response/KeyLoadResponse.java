package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.MaskMode;

/**
 * Result of a key load, with the key location, check values and signature.
 */
public class KeyLoadResponse extends ResultBase {

	public byte[] randomBuffer = new byte[16];
	public int keyOffset;
	public int keyLength;
	public String keyId;
	public boolean success;
	public MaskMode maskMode;
	public String altKeyCheck;
	public String altKey;
	public String keyVersion;
	public byte[] signature;
}
