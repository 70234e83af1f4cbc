/*
 * Holds the SDK version string as one public static constant.
 */
package com.cylalix.device.base;

public class SdkVersion {
	public static final String VERSION = "V1.00.00.R3430";
}
