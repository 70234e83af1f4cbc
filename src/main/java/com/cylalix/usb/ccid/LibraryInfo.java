/*
 * Holds the library version string as one public constant.
 */
package com.cylalix.usb.ccid;

/**
 * 库版本号
 */
public class LibraryInfo {
	public static final String VERSION = "V1.00.00.R3942";
}
