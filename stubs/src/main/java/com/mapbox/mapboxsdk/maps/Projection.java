// Stand-in for the Mapbox Maps SDK (v9) class Projection: Web Mercator between coordinates and map view pixels.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    /**
     * Ignores the camera's bearing and tilt, which the SDK's projection applies, so only center
     * and zoom shift the point.
     */
    public PointF toScreenLocation(LatLng latLng) {
        double size = map.worldSize(map.getCameraPosition().zoom);
        LatLng center = map.getCameraPosition().target;
        return new PointF((float) (map.view.width() / 2 + (x(latLng.getLongitude()) - x(center.getLongitude())) * size),
                (float) (map.view.height() / 2 + (y(latLng.getLatitude()) - y(center.getLatitude())) * size));
    }

    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
