// Stand-in for the Baidu location SDK's fix; latitude and longitude are 4.9E-324 when there is no fix.
package com.baidu.location;

public class BDLocation {

    double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE;
    String country, province, city, district, addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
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

    public String getAddrStr() {
        return addrStr;
    }
}
