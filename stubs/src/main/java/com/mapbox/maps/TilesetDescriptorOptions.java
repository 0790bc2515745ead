// Stand-in for the Mapbox Maps SDK class TilesetDescriptorOptions: which style and zoom range to take offline.
package com.mapbox.maps;

public class TilesetDescriptorOptions {

    private TilesetDescriptorOptions() {
    }

    public static class Builder {

        public Builder styleURI(String styleURI) {
            return this;
        }

        public Builder stylePackOptions(StylePackLoadOptions options) {
            return this;
        }

        public Builder minZoom(byte minZoom) {
            return this;
        }

        public Builder maxZoom(byte maxZoom) {
            return this;
        }

        public TilesetDescriptorOptions build() {
            return new TilesetDescriptorOptions();
        }
    }
}
