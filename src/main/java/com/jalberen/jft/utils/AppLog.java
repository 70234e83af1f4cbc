package com.jalberen.jft.utils;

import android.util.Log;

import com.jalberen.jft.config.AppConfig;

/**
 * 日志工具，受 AppConfig.LOG_ENABLED 开关控制
 */
public class AppLog {

    private static final String TAG = "JFT";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.LOG_ENABLED) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (AppConfig.LOG_ENABLED) Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        if (AppConfig.LOG_ENABLED) Log.v(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (AppConfig.LOG_ENABLED) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        error(msg);
    }
}
