package com.cylalix.audio.driver.core.VI.headset;

import android.util.Log;

/**
 * log打印
 *
 */
public class Logger
{
    /**
     * 打印log信息
     * 
     * @param tag TAG
     * @param msg log
     */
    public static void debug(String tag, String msg)
    {
        // A single global switch for both levels; turning debugEnabled off also silences errors.
        if (AudioSettings.debugEnabled)
        {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印出错log
     * 
     * @param tag TAG
     * @param msg log
     */
    public static void error(String tag, String msg)
    {
        if (AudioSettings.debugEnabled)
        {
            Log.e(tag, msg);
        }
    }
}
