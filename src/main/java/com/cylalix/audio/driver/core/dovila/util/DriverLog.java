/*
 * Forwards debug and error messages to Android Log only while DriverConfig.logEnabled is true, so
 * that flag silences both levels.
 */
package com.cylalix.audio.driver.core.dovila.util;

import android.util.Log;

public class DriverLog {
    public static void logDebug(String tag,String msg) {
        if (DriverConfig.logEnabled)
            Log.d(tag,msg);
    }

    public static void logError(String tag, String msg) {
        if (DriverConfig.logEnabled)
            Log.e(tag,msg);
    }
}
