package com.dorvovan.oaf.api.communication;

public interface OnDeviceConnectListener {
    void onDeviceConnected();

    void onDeviceDisConnected();

    /** The reader has no application and waits for an upgrade. */
    void onNeedUpdate();
}
