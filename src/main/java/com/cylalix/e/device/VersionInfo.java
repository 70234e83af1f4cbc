/*
 * Holds the fixed version string for this device package.
 */
package com.cylalix.e.device;

public class VersionInfo {
	public static final String version = "V1.00.00.R6380";
}
