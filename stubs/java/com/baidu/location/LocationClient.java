/*
 * Stand-in for com.baidu.location.LocationClient (the Baidu location SDK, not served by any
 * registry). The position is the device's answer: a run sets it with setDeviceLocation (null: the
 * device has no fix). start reports it to the registered listeners on the main thread, once or
 * every scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static BDLocation deviceLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** What the device's positioning answers from now on; null when it finds no position. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.removeCallbacksAndMessages(null);
        handler.post(this::report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        if (!started) return;
        BDLocation location = deviceLocation != null ? deviceLocation : new BDLocation(BDLocation.TypeCriteriaException);
        if (option.scanSpan >= 1000) handler.postDelayed(this::report, option.scanSpan);
        for (BDLocationListener listener : listeners) listener.onReceiveLocation(option.needAddress ? location : location.withoutAddress());
    }
}
