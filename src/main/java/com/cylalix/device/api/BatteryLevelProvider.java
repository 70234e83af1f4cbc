package com.cylalix.device.api;

public interface BatteryLevelProvider extends DeviceApi{
    /**
     * get device current battery level
     *
     * @return int of battery level
     */
    int getBatteryLevel();
}
