/*
 * Stand-in for com.amap.api.location.AMapLocationClient (the AMap location SDK, not served by any
 * registry). The position is the device's answer: a run sets it with setDeviceLocation (null: the
 * device has no fix). startLocation reports it on the main thread, once or every interval.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation deviceLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** What the device's positioning answers from now on; null when it finds no position. */
    public static void setDeviceLocation(AMapLocation location) {
        deviceLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(this::report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        if (!started || listener == null) return;
        AMapLocation location = deviceLocation != null ? deviceLocation : new AMapLocation(12, "缺少定位权限或无法定位");
        if (option.onceLocation) started = false;
        else handler.postDelayed(this::report, Math.max(1000, option.interval));
        listener.onLocationChanged(option.needAddress ? location : location.withoutAddress());
    }
}
