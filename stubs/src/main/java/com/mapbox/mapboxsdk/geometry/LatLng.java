// Stand-in for the Mapbox Maps SDK (v9) class LatLng.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

    private final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
