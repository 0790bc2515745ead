// Stand-in for the Mapbox Common enum NetworkRestriction.
package com.mapbox.common;

public enum NetworkRestriction { NONE }
