/*
 * Wraps android.util.Log behind one static switch, so verbose, debug and error output can be
 * silenced together. The switch starts on, and DovilaSdkInterface.setLogEnabled drives its
 * protected toggles.
 */
package com.cylalix.audio.driver.dovila2;

import android.util.Log;

public class DovilaLog {

    private static boolean enabled = true;

    protected static void disableLogging() {
        enabled = false;
    }

    protected static void logVerbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void printCode(String[] paramArrayOfString) {
        System.out
                .print(0);
    }

    protected static void enableLogging() {
        enabled = true;
    }

    protected static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    protected static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
