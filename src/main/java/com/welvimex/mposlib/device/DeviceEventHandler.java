package com.welvimex.mposlib.device;

/**
 * Receives what TimeoutTimer reports: a command's result, or that its deadline passed.
 */
public interface DeviceEventHandler {
    void onResult(String msg);

    void onTimeout();
}
