package com.cylalix.apdu;

import android.util.Log;

/**
 * The reader SDK's trace of its exchanges with the reader, written only while enabled; the level
 * is "v", "d", "i", "w" or "e".
 */
public class AppLogger {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void write(String level, String tag, String msg) {
        if (!enabled) {
            return;
        }
        int priority = "e".equals(level) ? Log.ERROR : "w".equals(level) ? Log.WARN
                : "i".equals(level) ? Log.INFO : "v".equals(level) ? Log.VERBOSE : Log.DEBUG;
        Log.println(priority, tag, msg);
    }

    public static void log(String level, String tag, String msg) {
        write(level, tag, msg);
    }
}
