/*
 * Status callback extended to report a BatteryLevel value.
 */
package com.mf.mpos.callback;

public interface BatteryListener extends StatusListener {
    void onBattery(BatteryLevel batteryLevel);
}
