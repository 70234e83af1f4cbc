/*
 * Sends messages to Android's Log at debug, error, info and verbose levels, prefixing each
 * caller's tag with "MPOS_" so all entries share one filterable tag namespace.
 */
package com.mf.mpos.util;

import android.util.Log;

public class LogUtil
{

	public static final boolean enabled = true;
	public static final String tagPrefix = "MPOS_";

	public static void debug(String tag, String message)
	{
		Log.d("MPOS_" + tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e("MPOS_" + tag, message);
	}

	public static void info(String tag, String message)
	{
		Log.i("MPOS_" + tag, message);
	}

	public static void verbose(String tag, String message)
	{
		Log.v("MPOS_" + tag, message);
	}
}
