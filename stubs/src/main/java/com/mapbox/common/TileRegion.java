// Stand-in for the Mapbox Common class TileRegion: a downloaded region (the stand-in never has one).
package com.mapbox.common;

public class TileRegion {

    private TileRegion() {
    }
}
