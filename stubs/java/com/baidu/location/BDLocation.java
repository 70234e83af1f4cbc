/*
 * Stand-in for com.baidu.location.BDLocation (the Baidu location SDK's result, not served by any
 * registry): one fix of the device with its address, or a failure type.
 */
package com.baidu.location;

public class BDLocation {
    /** Location types: a satellite fix, no fix, the location service failed. */
    public static final int TypeGpsLocation = 61, TypeCriteriaException = 62, TypeServerError = 167;

    private final int locType;
    private final double latitude, longitude;
    private final String province, city, district, street;

    public BDLocation(double latitude, double longitude, String province, String city, String district, String street) {
        this(TypeGpsLocation, latitude, longitude, province, city, district, street);
    }

    /** No fix, of the given type. */
    public BDLocation(int locType) {
        this(locType, 0, 0, "", "", "", "");
    }

    private BDLocation(int locType, double latitude, double longitude, String province, String city, String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    BDLocation withoutAddress() {
        return new BDLocation(locType, latitude, longitude, "", "", "", "");
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getAddrStr() { return province + city + district + street; }
}
