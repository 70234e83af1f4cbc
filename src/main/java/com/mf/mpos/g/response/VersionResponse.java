/*
 * Holds device identity strings, a KeyLoadType and a status byte beside the ResultBase fields;
 * productCode starts with a preset value.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.KeyLoadType;

public class VersionResponse extends ResultBase {

	public String vendor;
	public KeyLoadType deviceType;
	public String model;
	public String productCode = "MP60";
	public String version;
	public String serial;
	public byte status;
}
