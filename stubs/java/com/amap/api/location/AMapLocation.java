/*
 * Stand-in for com.amap.api.location.AMapLocation (the AMap location SDK's result, not served by
 * any registry): one fix of the device, or an error code when there is none.
 */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;
    private final String province, city, district, street, cityCode, adCode;

    /** A fix with its address; cityCode and adCode are the region's codes. */
    public AMapLocation(double latitude, double longitude, String province, String city, String district, String street, String cityCode, String adCode) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    /** No fix: errorCode is not 0. */
    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = 0;
        this.longitude = 0;
        this.province = this.city = this.district = this.street = this.cityCode = this.adCode = "";
    }

    /** An address-less copy, as the SDK reports when no address is asked for. */
    AMapLocation withoutAddress() {
        return errorCode != 0 ? this : new AMapLocation(latitude, longitude, "", "", "", "", "", "");
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getLocationDetail() { return errorCode == 0 ? "" : errorInfo; }
    /** 1: a satellite fix. */
    public int getLocationType() { return errorCode == 0 ? 1 : 0; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getAddress() { return province + city + district + street; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
}
