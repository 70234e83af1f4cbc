package com.landicorp.android.mpos.newReader;

/**
 * Stand-in for the Landi SDK's reader information (not in the tree).
 */
public interface MposDeviceInfo {
    String getCSN();

    int getBatteryPercent();

    String getLandiSn();

    String getDevType();
}
