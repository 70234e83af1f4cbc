/*
 * Keeps eight byte settings in static fields that every caller in the process shares. They are
 * read and written through static getters and setters that do no checks, so the last setter call
 * wins for all readers. Values stay in place for as long as the class stays loaded.
 */
package com.cylalix.e.device;

public class DeviceSettings {
	private static byte swipeCardP2;
	private static byte swipeRandomLength;
	private static byte pinRandomLength;
	private static byte pinTimeoutLength;
	private static byte downgradeFlagLength;
	private static byte formatByte9;
	/**
	 * Only batchFlowNumTag and trackFormat start non-zero, at 7 and 1; the other six start at 0
	 * until a setter runs.
	 */
	private static byte batchFlowNumTag = 7;
	private static byte trackFormat = 1;
	
	public static byte getTrackFormat() {
		return trackFormat;
	}
	/**
	 * Any byte from -128 to 127 is accepted and replaces the value every caller sees.
	 */
	public static void setTrackFormat(byte trackFormat) {
		DeviceSettings.trackFormat = trackFormat;
	}
	public static byte getSwipeCardP2() {
		return swipeCardP2;
	}
	public static void setSwipeCardP2(byte swipeCardP2) {
		DeviceSettings.swipeCardP2 = swipeCardP2;
	}
	public static byte getSwipeRandomLength() {
		return swipeRandomLength;
	}
	public static void setSwipeRandomLength(byte swipeRandomLength) {
		DeviceSettings.swipeRandomLength = swipeRandomLength;
	}
	public static byte getPinRandomLength() {
		return pinRandomLength;
	}
	public static void setPinRandomLength(byte pinRandomLength) {
		DeviceSettings.pinRandomLength = pinRandomLength;
	}
	public static byte getPinTimeoutLength() {
		return pinTimeoutLength;
	}
	/**
	 * Stored as given; no range is enforced, so 0 or a negative byte passes through unchanged.
	 */
	public static void setPinTimeoutLength(byte pinTimeoutLength) {
		DeviceSettings.pinTimeoutLength = pinTimeoutLength;
	}
	public static byte getDowngradeFlagLength() {
		return downgradeFlagLength;
	}
	public static void setDowngradeFlagLength(byte downgradeFlagLength) {
		DeviceSettings.downgradeFlagLength = downgradeFlagLength;
	}
	public static byte getFormatByte9() {
		return formatByte9;
	}
	public static void setFormatByte9(byte formatByte9) {
		DeviceSettings.formatByte9 = formatByte9;
	}
	public static byte getBatchFlowNumTag() {
		return batchFlowNumTag;
	}
	/**
	 * Replaces the starting value of 7 for every later reader.
	 */
	public static void setBatchFlowNumTag(byte batchFlowNumTag) {
		DeviceSettings.batchFlowNumTag = batchFlowNumTag;
	}
}
