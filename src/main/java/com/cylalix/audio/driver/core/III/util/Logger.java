/*
 * Wraps Android logging so that debug and error output is dropped while AudioConfig.logEnabled is
 * false; the flag is read on every call.
 */
package com.cylalix.audio.driver.core.III.util;

import android.util.Log;

public class Logger {
	/*
	 * 根据AudioConfig.logEnabled决定是否输出Log
	 */
	public static void debug(String title, String content) {
		if(AudioConfig.logEnabled)
		Log.d(title, content);
	}

	public static void error(String title, String content) {
		if(AudioConfig.logEnabled)
		Log.e(title, content);
	}
}
