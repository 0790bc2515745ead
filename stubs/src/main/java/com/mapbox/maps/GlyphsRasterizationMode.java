// Stand-in for the Mapbox Maps SDK enum GlyphsRasterizationMode.
package com.mapbox.maps;

public enum GlyphsRasterizationMode { IDEOGRAPHS_RASTERIZED_LOCALLY }
