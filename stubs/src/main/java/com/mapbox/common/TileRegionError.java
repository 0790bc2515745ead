// Stand-in for the Mapbox Common class TileRegionError.
package com.mapbox.common;

public class TileRegionError {

    private final String message;

    TileRegionError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
