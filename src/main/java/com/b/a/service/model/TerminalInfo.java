/*
 * Plain mutable holder of a terminal's identity, versions, battery level and key strings. Its
 * getters and setters store and return values without checks. It inherits name and Serializable
 * from NamedValue.
 */
package com.b.a.service.model;

/**
 * 终端信息实体类
 */
public class TerminalInfo extends NamedValue {

    /**
     * As an int it reads 0 until setBatteryLevel runs, and the setter stores any value, negatives
     * included, as given.
     */
    private int batteryLevel;
    /**
     * Every String field starts null, and each getter returns null until its setter has been
     * called.
     */
    private String serialNumber;
    private String terminalId;
    private String merchantId;
    private String merchantName;
    private String sessionKey;
    private String hardwareVersion;
    /**
     * pinKey, macKey and sessionKey are kept as plain strings, in whatever form the caller set
     * them.
     */
    private String pinKey;
    private String macKey;
    private String mobileNumber;
    private String deviceModel;
    private String firmwareVersion;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        this.firmwareVersion = version;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String version) {
        this.hardwareVersion = version;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Pairs with setBatteryLevel near the top; no other method changes the level.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }
}
