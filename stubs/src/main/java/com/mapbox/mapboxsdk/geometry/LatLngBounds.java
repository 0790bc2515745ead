// Stand-in for the Mapbox Maps SDK (v9) class LatLngBounds: the box around some coordinates.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {

    final List<LatLng> points;

    private LatLngBounds(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public static class Builder {

        private final List<LatLng> points = new ArrayList<>();

        public Builder includes(List<LatLng> latLngs) {
            points.addAll(latLngs);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new ArrayList<>(points));
        }
    }
}
