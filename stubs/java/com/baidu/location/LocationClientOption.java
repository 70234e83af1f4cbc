/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, not served by any
 * registry). Of its switches the stand-in acts on the address and the scan span; it keeps the
 * others as they are set.
 */
package com.baidu.location;

import java.util.HashMap;
import java.util.Map;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    final Map<String, Boolean> switches = new HashMap<>();

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; under 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean on) { switches.put("openGps", on); }
    public void setLocationNotify(boolean on) { switches.put("locationNotify", on); }
    public void setIgnoreKillProcess(boolean on) { switches.put("ignoreKillProcess", on); }
    public void setIsNeedLocationDescribe(boolean on) { switches.put("locationDescribe", on); }
    public void setEnableSimulateGps(boolean on) { switches.put("simulateGps", on); }
    public void setIsNeedLocationPoiList(boolean on) { switches.put("poiList", on); }
    public void setIgnoreCacheException(boolean on) { switches.put("ignoreCacheException", on); }
    public void setNeedDeviceDirect(boolean on) { switches.put("deviceDirect", on); }
    public void setIsNeedAltitude(boolean on) { switches.put("altitude", on); }
}
