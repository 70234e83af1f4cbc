package com.dorvovan.oaf.database;

/**
 * What the SDK keeps of the connected reader for later commands: its serial number, used by the
 * device authentication.
 */
public class DataPersistence {
    private static final DataPersistence instance = new DataPersistence();

    private String deviceSn = "";

    public static DataPersistence getInstance() {
        return instance;
    }

    public String getDeviceSn() { return deviceSn; }

    public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }
}
