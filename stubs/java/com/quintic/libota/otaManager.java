package com.quintic.libota;

/**
 * Stand-in for the BLE OTA library's updater (com.quintic.libota, not in the tree), which streams
 * a firmware file to the reader's radio chip. No reader is reachable in this build: an update does
 * not start.
 */
public class otaManager {
    public bleGlobalVariables.otaResult otaStart(String filePath, BluetoothLeInterface link) {
        return bleGlobalVariables.otaResult.OTA_RESULT_FAILED;
    }

    public void otaStop() {}

    public void otaGetResult(byte[] data) {}

    public void notifyWriteDataCompleted() {}

    public bleGlobalVariables.otaResult otaGetProcess(int[] progress) {
        return bleGlobalVariables.otaResult.OTA_RESULT_FAILED;
    }
}
