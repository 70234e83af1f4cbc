/*
 * Gates debug, error and verbose output to the Android log behind one static switch, which starts
 * on and which DovilaSdk.setLogging turns on or off.
 */
package com.cylalix.audio.driver.sdk;

import android.util.Log;

public class SdkLog
{
    /**
     * Read on every call, so toggling it affects all later log calls from DovilaSdk.
     */
    private static boolean enabled;
    
    static
    {
        SdkLog.enabled = true;
    }
    
    protected static void debug(final String tag, final String msg) {
        if (SdkLog.enabled) {
            Log.d(tag, msg);
        }
    }
    
    protected static void disable() {
        SdkLog.enabled = false;
    }
    
    protected static void enable() {
        SdkLog.enabled = true;
    }
    
    protected static void error(final String tag, final String msg) {
        if (SdkLog.enabled) {
            Log.e(tag, msg);
        }
    }
    
    public static void printSample(final String[] array) {
        System.out.print(0);
    }
    
    protected static void verbose(final String tag, final String msg) {
        if (SdkLog.enabled) {
            Log.v(tag, msg);
        }
    }
}
