// Stand-in for the Mapbox Common class TilesetDescriptor, made by OfflineManager.
package com.mapbox.maps;

public class TilesetDescriptor {

    TilesetDescriptor() {
    }
}
