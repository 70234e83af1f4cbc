/*
 * Describes a device by name, address and connection type, with plain getters and setters. The
 * connection type starts as Bluetooth, so code describing any other link must set it. Name and
 * address stay null until set.
 */
package com.mf.mpos.callback;

import com.mf.mpos.card.ProtocolConstants;

public class DeviceInfo2 {
    String deviceName;
    String deviceAddress;
    ProtocolConstants.ConnectionType connectType= ProtocolConstants.ConnectionType.BLUETOOTH;

    public void setConnectType(ProtocolConstants.ConnectionType connectType) {
        this.connectType = connectType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
    public ProtocolConstants.ConnectionType getConnectType() {
        return connectType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
