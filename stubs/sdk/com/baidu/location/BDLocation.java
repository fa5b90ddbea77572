// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): not served by Maven Central.
// A fix as LocationClient reports it. Location types follow Baidu's documented codes:
// 61 = satellite fix, 161 = network fix, 167 = locating failed (e.g. no location permission).
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
