/*
 * Holds one phone model's Bluetooth settings as read from an XML asset; it is Serializable so
 * lists of it can be cached through BtConfigCache.
 */
package com.cylalix.bluetooth.manage.util;

import java.io.Serializable;

public class BtConfig implements Serializable {
    /**
     * Kept fixed so cached lists stay readable after the class changes; altering it makes earlier
     * cached data fail to deserialize.
     */
    private static final long serialVersionUID = -2457127923161651452L;
    /**
     * connType is private while the other fields are public; the XML parser sets all four through
     * the setters.
     */
    private String connType; 
    public String   deviceType;
    public String factory;
    public String model;
    public String getConnType() {
        return connType;
    }
    public void setConnType(String connType) {
        this.connType = connType;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getFactory() {
        return factory;
    }
    public void setFactory(String factory) {
        this.factory = factory;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    @Override
    public String toString() {
        return "BtConfigBean [connType=" + connType + ", deviceType="
                + deviceType + ", factory=" + factory + ", model=" + model
                + "]";
    }
    
    
}
