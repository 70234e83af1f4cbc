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
}
