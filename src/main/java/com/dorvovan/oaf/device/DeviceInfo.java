package com.dorvovan.oaf.device;

import com.dorvovan.common.ByteUtils;

/**
 * The reader's answer to the device info query: serial number, terminal id, application and
 * firmware version, each as ASCII text after a one-byte BCD length, then one byte each for the
 * Bluetooth type, the PBOC kernel type (1: on the phone), the firmware download type and the
 * download packet size (1: 512 bytes). Fields missing from the end stay empty or 0.
 */
public class DeviceInfo {
    private int offset;
    private final String sn;
    private final String terminalId;
    private final String appVersion;
    private final String firmwareVersion;
    private final int bluetoothType;
    private final int pbocType;
    private final int firmwareDownType;
    private final int firmwareDownSize;

    public DeviceInfo(byte[] data) {
        sn = text(data);
        terminalId = text(data);
        appVersion = text(data);
        firmwareVersion = text(data);
        bluetoothType = number(data);
        pbocType = number(data);
        firmwareDownType = number(data);
        firmwareDownSize = number(data);
    }

    private String text(byte[] data) {
        if (offset >= data.length) {
            return "";
        }
        int length = ByteUtils.bcdByteArray2Int((byte) 0, data[offset++]);
        if (length < 0 || length > data.length - offset) {
            offset = data.length;
            return "";
        }
        byte[] field = new byte[length];
        System.arraycopy(data, offset, field, 0, length);
        offset += length;
        return ByteUtils.asciiByteArray2String(field);
    }

    private int number(byte[] data) {
        return offset < data.length ? data[offset++] & 0xFF : 0;
    }

    public String getSn() { return sn; }

    public String getTerminalId() { return terminalId; }

    public String getAppVersion() { return appVersion; }

    public String getFirmwareVersion() { return firmwareVersion; }

    public int getBluetoothType() { return bluetoothType; }

    public int getPbocType() { return pbocType; }

    public int getFirmwareDownType() { return firmwareDownType; }

    public int getFirmwareDownSize() { return firmwareDownSize; }
}
