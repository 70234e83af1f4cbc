/*
 * Static logging gate over Android Log: each of the four levels writes under one shared tag, and
 * nothing is written until enabled is set true.
 */
package com.lorritor;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    public static void info(String message) {
        if (enabled) {
            Log.i("FFF", message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("FFF", message);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("FFF", message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("FFF", message);
        }
    }

}
