// Stand-in for the Mapbox Maps SDK class CameraOptions: the camera fields to change (null keeps the current one).
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * Has no anchor field or builder setter, unlike the SDK's CameraOptions, which has both.
 */
public class CameraOptions {

    private final Point center;
    private final EdgeInsets padding;
    private final Double zoom, bearing, pitch;

    private CameraOptions(Builder builder) {
        center = builder.center;
        padding = builder.padding;
        zoom = builder.zoom;
        bearing = builder.bearing;
        pitch = builder.pitch;
    }

    public Point getCenter() { return center; }
    public EdgeInsets getPadding() { return padding; }
    public Double getZoom() { return zoom; }
    public Double getBearing() { return bearing; }
    public Double getPitch() { return pitch; }

    public Builder toBuilder() {
        return new Builder().center(center).padding(padding).zoom(zoom).bearing(bearing).pitch(pitch);
    }

    public static class Builder {

        private Point center;
        private EdgeInsets padding;
        private Double zoom, bearing, pitch;

        public Builder center(Point center) { this.center = center; return this; }
        public Builder padding(EdgeInsets padding) { this.padding = padding; return this; }
        public Builder zoom(Double zoom) { this.zoom = zoom; return this; }
        public Builder bearing(Double bearing) { this.bearing = bearing; return this; }
        public Builder pitch(Double pitch) { this.pitch = pitch; return this; }

        public CameraOptions build() {
            return new CameraOptions(this);
        }
    }
}
