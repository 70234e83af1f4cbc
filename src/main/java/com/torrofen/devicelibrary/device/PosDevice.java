package com.torrofen.devicelibrary.device;

import android.content.Context;

import com.torrofen.devicelibrary.model.DeviceModel;
import com.torrofen.devicelibrary.model.DeviceType2;
import com.torrofen.devicelibrary.model.PosType;
import com.torrofen.devicelibrary.model.Transport;

/**
 * A card reader as the app sees it: found by the Bluetooth scan under its name, then known by the
 * serial number it reports once connected. The readers keep the serial number under several
 * names; each getter and setter below reads or writes the same serialNo.
 */
public abstract class PosDevice {

    protected Context context;
    protected String name;
    protected String serialNo;
    protected PosType posType;
    protected DeviceModel deviceModel;
    protected DeviceType2 deviceType;
    protected Transport transport;

    public abstract boolean isConnected();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return name;
    }

    public String getSn() {
        return serialNo;
    }

    public void setSn(String sn) {
        serialNo = sn;
    }

    public String getDeviceSn() { return serialNo; }
    public String getSerialNumber() { return serialNo; }
    public void setSerialNumber(String sn) { serialNo = sn; }
    public void setSerialNo(String sn) { serialNo = sn; }
    public void setDeviceSerial(String sn) { serialNo = sn; }
    public String getTerminalSn() { return serialNo; }
    public void setTerminalSn(String sn) { serialNo = sn; }
    public String getTerminalId() { return serialNo; }
    public String getDeviceNo() { return serialNo; }
    public String getDeviceInfoString() { return serialNo; }

    public DeviceModel getModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public DeviceType2 getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType2 deviceType) {
        this.deviceType = deviceType;
    }

    public void setPosType(PosType posType) {
        this.posType = posType;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every reader takes the trade's work key before it reads a card.
     */
    public boolean needsWorkKey() {
        return true;
    }
}
