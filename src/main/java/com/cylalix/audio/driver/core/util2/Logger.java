/*
 * Sends debug and error messages to Android Log only while SdkConfig.debugEnabled is true.
 */
package com.cylalix.audio.driver.core.util2;

import android.util.Log;

/**
 * 输出调试日志
 */
public class Logger {
	public static void debug(String tag, String msg) {
		if (SdkConfig.debugEnabled)
			Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (SdkConfig.debugEnabled)
			Log.e(tag, msg);
	}
}
