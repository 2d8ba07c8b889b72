/* Stand-in for the AMap location SDK (location device; needs AMap's servers): one position fix with its address. */
package com.amap.api.location;

public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String address;

    AMapLocation(double latitude, double longitude, String province, String city, String district,
                 String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    /** 0: the fix is good. */
    public int getErrorCode() {
        // Always 0 here, so no fix ever fails; AMap gives a nonzero code when locating fails.
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
