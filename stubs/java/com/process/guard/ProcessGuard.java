/*
 * Stand-in for com.process.guard.ProcessGuard (a keep-alive guard SDK, not served by any
 * registry). The guard runs a helper process named "<package>:guard"; this stand-in tells that
 * process apart by name and starts no helper of its own.
 */
package com.process.guard;

import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessGuard {

    public static boolean isInHelperProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName.equals(context.getPackageName() + ":guard");
            }
        }
        return false;
    }

    public static void install(Application application) {
    }
}
