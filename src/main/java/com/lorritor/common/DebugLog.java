/*
 * Gates all SDK logging behind one static switch and forwards messages to LLog with an "SDK-"
 * prefix on the tag. Two-argument methods use the caller's key as the tag, and one-argument
 * methods use the fixed tag "SDK-LLFace".
 */
package com.lorritor.common;

import com.lianlian.face.LLog;

/**
 * <pre>
 *     desc   : SDK LLog封装
 * </pre>
 */
public class DebugLog {

    private static final String TAG    = "LLFace";
    private static final String PREFIX = "SDK-";
    /**
     * Defaults to false, so every method is a no-op until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String key, String msg) {
        if (enabled) {
            LLog.d(PREFIX + key, msg);
        }
    }

    public static void info(String key, String msg) {
        if (enabled) {
            LLog.c(PREFIX + key, msg);
        }
    }

    public static void error(String key, String msg) {
        if (enabled) {
            LLog.e(PREFIX + key, msg);
        }
    }

    public static void warn(String key, String msg) {
        if (enabled) {
            LLog.b(PREFIX + key, msg);
        }
    }

    public static void verbose(String key, String msg) {
        if (enabled) {
            LLog.f(PREFIX + key, msg);
        }
    }

    /**
     * Both log overloads go through debug, so they obey the same switch.
     */
    public static void log(String key, String msg) {
        debug(key, msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (enabled) {
            LLog.d(PREFIX + TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            LLog.c(PREFIX + TAG, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            LLog.e(PREFIX + TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            LLog.b(PREFIX + TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            LLog.f(PREFIX + TAG, msg);
        }
    }


}
