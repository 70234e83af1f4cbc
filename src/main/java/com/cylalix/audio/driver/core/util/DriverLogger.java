/*
 * Writes debug and error messages to the Android log only while DriverConfig.debugEnabled is true.
 */
package com.cylalix.audio.driver.core.util;

import android.util.Log;

public class DriverLogger {
    public static void logDebug(String tag, String msg){
        if(DriverConfig.debugEnabled)
            Log.d(tag, msg);
    }
    public static void logError(String tag, String msg){
        if(DriverConfig.debugEnabled)
            Log.e(tag, msg);
    }
}
