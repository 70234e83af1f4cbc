package com.garrador.support;

import android.util.Log;

/**
 * The liveness SDK's debug log.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
