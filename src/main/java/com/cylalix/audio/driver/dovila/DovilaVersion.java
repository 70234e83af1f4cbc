/*
 * Holds the SDK version string as a constant; instances carry no state.
 */
package com.cylalix.audio.driver.dovila;

public class DovilaVersion {

	public static final String SDK_VERSION = "V1.00.00.R3430";

	public DovilaVersion() {
	}

}
