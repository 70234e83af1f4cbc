package com.dorvovan.oaf.api.communication;

/**
 * Why a BLE scan failed (the codes of android.bluetooth.le.ScanCallback).
 */
public enum ScanFailEnum {
    INTERNAL_ERROR, ALREADY_STARTED, FEATURE_UNSUPPORTED, OUT_OF_HARDWARE_RESOURCES, APPLICATION_REGISTRATION_FAILED
}
