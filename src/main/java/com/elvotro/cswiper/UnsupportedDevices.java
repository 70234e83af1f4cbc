/*
 * Reports a non-null model as unsupported when it contains any listed entry, compared
 * case-sensitively.
 */
package com.elvotro.cswiper;

public class UnsupportedDevices {
	public static String[] unsupportedModels = new String[] { "HTC ONE X 4", "XIAOMI" };

	public static boolean isUnsupported(String model) {
		for (String s : unsupportedModels) {
			if (model.contains(s)) {
				return true;
			}
		}
		return false;
	}
}
