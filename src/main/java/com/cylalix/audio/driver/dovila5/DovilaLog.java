package com.cylalix.audio.driver.dovila5;

import android.util.Log;

/**
 * 设置Log信息，控制是否显示Log<BR>
 */
public class DovilaLog
{

	/** 默认显示Log */
	private static boolean logEnabled = true;

	/**
	 * 关闭Log
	 */
	protected static void disableLog()
	{
		// A single shared flag, read on every call, so the change applies immediately across all
		// threads that log through this class.
		logEnabled = false;
	}

	/**
	 * Verbose级别打印信息
	 * @param tag 打印TAG标签
	 * @param msg 打印信息
	 */
	protected static void logVerbose(String tag, String msg)
	{
		// When the flag is off, messages are dropped rather than buffered.
		if (logEnabled)
		{
			Log.v(tag, msg);
		}
	}

	/**
     * 开启Log
     */
	protected static void enableLog()
	{
		logEnabled = true;
	}

	/**
	 * Debug级别打印信息
	 * @param tag 打印TAG标签
	 * @param msg 打印信息
	 */
	protected static void logDebug(String tag, String msg)
	{
		if (logEnabled)
		{
			Log.d(tag, msg);
		}
	}

	/**
	 * Error级别打印信息
	 * @param tag 打印TAG标签
	 * @param msg 打印信息
	 */
	protected static void logError(String tag, String msg)
	{
		if (logEnabled)
		{
			Log.e(tag, msg);
		}
	}

    /**
     * Prints 0 and exits. It is not used by the SDK itself.
     */
    public static void main(String[] args)
    {
        System.out.print(0);
    }
}
