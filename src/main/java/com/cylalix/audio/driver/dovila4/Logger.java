/*
 * Passes verbose, debug and error messages to android.util.Log only while one static flag is on;
 * it starts on and DovilaSdk.setDebug switches it.
 */
package com.cylalix.audio.driver.dovila4;

import android.util.Log;

public class Logger {
	
	// 是否开启日志
	private static boolean enabled = true;

	protected static void enable() {
		enabled = true;
	}

	protected static void disable() {
		enabled = false;
	}

	protected static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, msg);
		}
	}

	protected static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	protected static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void main(String args[]) {
		System.out.print(0);
	}
}
