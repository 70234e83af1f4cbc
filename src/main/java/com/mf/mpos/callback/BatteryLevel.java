/*
 * Battery states, declared from bad battery up to full battery.
 */
package com.mf.mpos.callback;

public enum BatteryLevel {
    BAD_BATTERY,
    NEED_CHARGE,
    LOW_BATTERY,
    NORMAL_BATTERY,
    HIGH_BATTERY,
    FULL_BATTERY
}
