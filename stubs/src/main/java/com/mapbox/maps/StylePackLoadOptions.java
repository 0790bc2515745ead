// Stand-in for the Mapbox Maps SDK class StylePackLoadOptions.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

/**
 * The Builder setters ignore their arguments, while the SDK builder keeps them.
 */
public class StylePackLoadOptions {

    private StylePackLoadOptions() {
    }

    public static class Builder {

        public Builder glyphsRasterizationMode(GlyphsRasterizationMode mode) {
            return this;
        }

        public Builder metadata(Value metadata) {
            return this;
        }

        public StylePackLoadOptions build() {
            return new StylePackLoadOptions();
        }
    }
}
