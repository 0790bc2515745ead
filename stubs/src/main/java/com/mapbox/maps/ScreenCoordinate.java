// Stand-in for the Mapbox Maps SDK class ScreenCoordinate: a position on the map view, in pixels.
package com.mapbox.maps;

public class ScreenCoordinate {

    private final double x, y;

    public ScreenCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }

    @Override
    public String toString() {
        return "[x: " + x + ", y: " + y + "]";
    }
}
