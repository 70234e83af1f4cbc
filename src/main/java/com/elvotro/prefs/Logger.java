package com.elvotro.prefs;

import android.util.Log;

/**
 * Per-class logger over android.util.Log, tagged with the class's simple name. getLevel gives the
 * lowest android.util.Log priority that is logged for that tag.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public int getLevel() {
        for (int level = Log.VERBOSE; level < Log.ASSERT; level++) {
            if (Log.isLoggable(tag, level)) {
                return level;
            }
        }
        return Log.ASSERT;
    }
}
