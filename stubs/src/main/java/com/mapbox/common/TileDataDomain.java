// Stand-in for the Mapbox Common enum TileDataDomain.
package com.mapbox.common;

public enum TileDataDomain { MAPS }
