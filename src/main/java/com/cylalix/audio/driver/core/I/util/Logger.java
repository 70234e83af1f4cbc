/*
 * Writes debug and error messages to the Android log, only while Config.debugEnabled is true.
 */
package com.cylalix.audio.driver.core.I.util;

import android.util.Log;

public class Logger {
    public static void logDebug(String tag, String msg) {
        if (Config.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (Config.debugEnabled) {
            Log.e(tag, msg);
        }
    }
}
