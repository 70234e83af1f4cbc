/*
 * Base for Bluetooth devices: the constructor sets the transport to Bluetooth, and identity rests
 * on the scanned address, which both equals and hashCode use. The pin flag and bluetoothAddress
 * are only held here for subclasses and callers.
 */
package com.torrofen.devicelibrary.base;

import android.text.TextUtils;

import com.torrofen.devicelibrary.device.AbstractDevice;
import com.torrofen.devicelibrary.model.Transport;

/**
 * Description : 蓝牙设备的父类，通过扫描到的地址区分不同的设备
 */
public abstract class BaseDevice extends AbstractDevice {

    //getScannedAddress用于对比设备是否为自己绑定的那个
    public String getScannedAddress() {
        return scannedAddress;
    }

    public void setScannedAddress(String scannedAddress) {
        this.scannedAddress = scannedAddress;
    }

    protected String scannedAddress;

    /**
     * PosDevice.connect compares this with the scanned address to decide whether an existing link
     * can be reused, and disconnect clears it.
     */
    protected String bluetoothAddress;

    //是否需要输入密码
    private boolean needPin;

    public boolean isNeedPin() {
        return needPin;
    }

    public void setNeedPin(boolean needPin) {
        this.needPin = needPin;
    }

    public BaseDevice() {
        transport = Transport.Bluetooth;
    }

    @Override
    public boolean equals(Object o) {
        // A null or empty scanned address makes equals false against everything, even the same
        // object.
        if (TextUtils.isEmpty(getScannedAddress())) {
            return false;
        }
        if (o instanceof BaseDevice) {
            return getScannedAddress().equals(((BaseDevice) o).getScannedAddress());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        String address = getScannedAddress();
        // A null address hashes to 0, and equal addresses give equal hashes, which keeps hashCode
        // in line with equals.
        return address == null ? 0 : address.hashCode();
    }
}
