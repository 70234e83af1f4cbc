package com.quintic.libota;

import java.util.UUID;

/**
 * Stand-in for the BLE OTA library's constants (com.quintic.libota, not in the tree). The service
 * id is a stand-in value: no reader in this build offers the OTA service.
 */
public class bleGlobalVariables {
    public static final UUID UUID_QUINTIC_OTA_SERVICE = UUID.nameUUIDFromBytes("ota-service".getBytes());

    public enum otaResult {OTA_RESULT_SUCCESS, OTA_RESULT_FAILED}
}
