/*
 * Gates Android Log calls at verbose, debug and error level behind one static flag. The flag
 * starts true, and DovilaInterface.setDebugMode turns it on and off.
 */
package com.cylalix.audio.driver.dovila3;

import android.util.Log;

public class DovilaLog {
	private static boolean enabled = true;

	protected static void disableLog() {
		enabled = false;
	}

	protected static void verbose(String tag, String info) {
		if (enabled) {
			Log.v(tag, info);
		}
	}

	public static void main(String[] args) {
		System.out.print(0);
	}

	protected static void enableLog() {
		enabled = true;
	}

	protected static void debug(String tag, String info) {
		if (enabled) {
			Log.d(tag, info);
		}
	}

	protected static void error(String tag, String info) {
		if (enabled) {
			Log.e(tag, info);
		}
	}
}
