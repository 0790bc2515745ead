// Stand-in for the Mapbox Common class TileRegionLoadOptions: the area and tilesets to download.
package com.mapbox.common;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Geometry;
import com.mapbox.maps.TilesetDescriptor;

import java.util.List;

public class TileRegionLoadOptions {

    private TileRegionLoadOptions() {
    }

    public static class Builder {

        /**
         * Each setter ignores its argument in this stub, so build() yields empty options; the
         * Mapbox Common builder stores every value for the download.
         */
        public Builder geometry(Geometry geometry) { return this; }
        public Builder descriptors(List<TilesetDescriptor> descriptors) { return this; }
        public Builder metadata(Value metadata) { return this; }
        public Builder acceptExpired(boolean acceptExpired) { return this; }
        public Builder networkRestriction(NetworkRestriction restriction) { return this; }

        public TileRegionLoadOptions build() {
            return new TileRegionLoadOptions();
        }
    }
}
