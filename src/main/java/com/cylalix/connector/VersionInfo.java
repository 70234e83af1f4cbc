/*
 * Holds this library's version label as one compile-time string constant.
 */
package com.cylalix.connector;

public class VersionInfo
{
	public static final String VERSION = "V1.00.00.R6298";
}
