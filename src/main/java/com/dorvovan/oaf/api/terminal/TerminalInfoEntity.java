package com.dorvovan.oaf.api.terminal;

import com.dorvovan.oaf.device.DeviceInfo;

/**
 * The reader's answer to the device info query, read as DeviceInfo reads it.
 */
public class TerminalInfoEntity {
    private final DeviceInfo info;

    public TerminalInfoEntity(byte[] data) {
        info = new DeviceInfo(data);
    }

    public String getSn() { return info.getSn(); }

    public String getTerminalId() { return info.getTerminalId(); }

    public String getAppVersion() { return info.getAppVersion(); }

    public String getFirmwareVersion() { return info.getFirmwareVersion(); }

    public int getBluetoothType() { return info.getBluetoothType(); }

    public int getPbocType() { return info.getPbocType(); }

    public int getFirmwareDownType() { return info.getFirmwareDownType(); }

    public int getFirmwareDownSize() { return info.getFirmwareDownSize(); }
}
