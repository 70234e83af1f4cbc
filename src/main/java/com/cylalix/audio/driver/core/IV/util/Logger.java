/*
 * Writes debug and error messages to the Android log only while HeadsetConfig.debugEnabled is
 * true, and drops them otherwise.
 */
package com.cylalix.audio.driver.core.IV.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        if (HeadsetConfig.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (HeadsetConfig.debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
