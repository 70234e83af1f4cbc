/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service, not served by any registry).
 * It keeps the app's own uncaught-exception handler chain and writes the crash to the log instead
 * of uploading it.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ")", error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
