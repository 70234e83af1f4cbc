package com.b.a.a.util;

import android.util.Log;

/** Debug logging for the message and util classes. */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
