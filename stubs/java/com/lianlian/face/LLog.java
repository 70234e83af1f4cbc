package com.lianlian.face;

import android.util.Log;

/**
 * Stand-in for the LianLian face SDK's log class (outside code, not served by any registry):
 * the level methods write to Android's log, and the SDK's on-device log cache is kept by no one.
 */
public class LLog {

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void f(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void clearLogCache() {
    }
}
