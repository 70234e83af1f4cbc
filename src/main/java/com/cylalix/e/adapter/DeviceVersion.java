/*
 * Holds the fixed version string for this adapter package.
 */
package com.cylalix.e.adapter;

public class DeviceVersion {
	public static final String version = "V1.00.00.R3430";
}
