package com.dorvovan.common;

import android.util.Log;

/**
 * Stand-in for the XGD SDK's logger (com.dorvovan.common, not in the tree): android.util.Log under
 * one tag; each "{}" in the message takes the next argument.
 */
public class LogUtils {
    private static final String TAG = "XgdSdk";

    static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        String text = String.valueOf(message);
        while (arg < args.length && (at = text.indexOf("{}", from)) >= 0) {
            sb.append(text, from, at).append(args[arg++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        for (; arg < args.length; arg++) {
            sb.append(' ').append(args[arg]);
        }
        return sb.toString();
    }

    public static void trace(String message, Object... args) { Log.v(TAG, format(message, args)); }

    public static void debug(String message, Object... args) { Log.d(TAG, format(message, args)); }

    public static void info(String message, Object... args) { Log.i(TAG, format(message, args)); }

    public static void warn(String message, Object... args) { Log.w(TAG, format(message, args)); }

    public static void error(String message, Object... args) { Log.e(TAG, format(message, args)); }
}
