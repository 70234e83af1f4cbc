/*
 * Names two protocol versions as a plain enum with no behaviour.
 */
package com.elvotro.bluetooth2;

public enum ProtocolVersion {
	
	PROTOCOL_32,
	
	PROTOCOL_36
	
}
