package com.cylalix.e.device;

/**
 * Process-wide byte settings held in static fields, so every caller shares one set of values.
 */
public class DeviceSettings {
	private static byte settingA;
	private static byte settingB;
	private static byte settingC;
	private static byte settingD;
	private static byte settingE;
	private static byte settingF;
	/**
	 * Only settingG and settingH start non-zero, at 7 and 1; the other six start at 0 until a
	 * setter runs.
	 */
	private static byte settingG = 7;
	private static byte settingH = 1;
	
	public static byte getSettingH() {
		return settingH;
	}
	/**
	 * Setters store the byte as given, with no range check, so any value from -128 to 127 is kept.
	 */
	public static void setSettingH(byte settingH) {
		DeviceSettings.settingH = settingH;
	}
	public static byte getSettingA() {
		return settingA;
	}
	public static void setSettingA(byte settingA) {
		DeviceSettings.settingA = settingA;
	}
	public static byte getSettingB() {
		return settingB;
	}
	public static void setSettingB(byte settingB) {
		DeviceSettings.settingB = settingB;
	}
	public static byte getSettingC() {
		return settingC;
	}
	public static void setSettingC(byte settingC) {
		DeviceSettings.settingC = settingC;
	}
	public static byte getSettingD() {
		return settingD;
	}
	public static void setSettingD(byte settingD) {
		DeviceSettings.settingD = settingD;
	}
	public static byte getSettingE() {
		return settingE;
	}
	public static void setSettingE(byte settingE) {
		DeviceSettings.settingE = settingE;
	}
	public static byte getSettingF() {
		return settingF;
	}
	public static void setSettingF(byte settingF) {
		DeviceSettings.settingF = settingF;
	}
	public static byte getSettingG() {
		return settingG;
	}
	public static void setSettingG(byte settingG) {
		DeviceSettings.settingG = settingG;
	}

	/**
	 * The settings under the names the driver reads them by. setCommandFormat writes format bytes
	 * 4 to 11 into settings A to H in order: the swipe command's P2, the swipe and PIN random
	 * lengths, the PIN timeout length, the fallback flag length, one reserved byte, the batch and
	 * flow number tag (7) and the track format (1: trailing F removed).
	 */
	public static byte getSwipeCardP2() { return settingA; }
	public static void setSwipeCardP2(byte p2) { settingA = p2; }
	public static byte getSwipeRandomLength() { return settingB; }
	public static byte getPinRandomLength() { return settingC; }
	public static byte getPinTimeoutLength() { return settingD; }
	public static byte getDowngradeFlagLength() { return settingE; }
	public static byte getBatchFlowNumTag() { return settingG; }
	public static byte getTrackFormat() { return settingH; }
	public static void setFormatByte4(byte value) { settingA = value; }
	public static void setFormatByte5(byte value) { settingB = value; }
	public static void setFormatByte6(byte value) { settingC = value; }
	public static void setFormatByte7(byte value) { settingD = value; }
	public static void setFormatByte8(byte value) { settingE = value; }
	public static void setFormatByte9(byte value) { settingF = value; }
	public static void setFormatByte10(byte value) { settingG = value; }
	public static void setFormatByte11(byte value) { settingH = value; }
}
