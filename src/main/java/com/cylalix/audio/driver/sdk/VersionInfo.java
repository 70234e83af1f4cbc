/*
 * Holds the same version string as SdkVersion.VERSION in the driver package.
 */
package com.cylalix.audio.driver.sdk;

//默认给到类似于V1.00.00.R3430,中间是版本号
public class VersionInfo {
	public final static String VERSION = "V1.00.00.R3430";
}
