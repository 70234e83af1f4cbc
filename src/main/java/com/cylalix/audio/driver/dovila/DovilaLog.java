/*
 * Gates Android debug, verbose and error logging behind one static switch, which
 * DovilaSDKInterface.setLogEnabled flips; messages sent while it is off are dropped, not buffered.
 */
package com.cylalix.audio.driver.dovila;

import android.util.Log;

public class DovilaLog {
	
	/**
	 * Starts true, so logging works before any call.
	 */
	private static boolean enabled = true;
	
	protected static void enableLog() {
		enabled = true;
	}
	
	protected static void disableLog() {
		enabled = false;
	}

	protected static void logDebug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
	protected static void logVerbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, msg);
		}
	}

	protected static void logError(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void main(String[] args) {
		System.out.print(0);
	}

}
