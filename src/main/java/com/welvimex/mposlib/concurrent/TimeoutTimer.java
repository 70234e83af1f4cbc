/*
 * Keeps at most one pending timeout on a single shared Timer thread and reports to one
 * DeviceEventHandler: schedule arms it, complete passes a result on and disarms it, and cancel
 * only disarms it. The listener is read only when the timeout fires or a result arrives, so it
 * must be set before either happens.
 */
package com.welvimex.mposlib.concurrent;

import com.welvimex.mposlib.device.DeviceEventHandler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {
    private static TimeoutTimer instance = null;
    private Timer timer = null;
    private TimerTask task = null;
    private DeviceEventHandler listener = null;

    private TimeoutTimer() {
        timer = new Timer();
    }

    public static TimeoutTimer getInstance() {
        if (instance == null) {
            synchronized (TimeoutTimer.class) {
                if (instance == null) {
                    instance = new TimeoutTimer();
                }
            }
        }
        return instance;
    }

    public void setListener(DeviceEventHandler listen) {
        listener = listen;
    }

    /**
     * Timeout is in seconds, so 30 becomes 30000 ms. A new call replaces any pending task, but
     * zero or negative values return early and leave the earlier task armed.
     */
    public synchronized void schedule(int timeout) {
        if (timeout <= 0) return;

        if (task != null) {
            task.cancel();
            timer.purge();
            task = null;
        }

        task = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        };

        timer.schedule(task, timeout * 1000);
    }

    /**
     * onResult runs first and outside the lock, and only afterwards is the pending timeout
     * cancelled.
     */
    public void complete(String msg) {
        listener.onResult(msg);

        synchronized (this) {
            if (task != null) {
                task.cancel();
                timer.purge();
                task = null;
            }
        }
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            timer.purge();
            task = null;
        }
    }
}
