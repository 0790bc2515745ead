// Stand-in for the Mapbox Maps SDK class QueriedFeature: a feature found under a point, with its source and state.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Feature;

public class QueriedFeature {

    private final Feature feature;
    private final String source;
    private final String sourceLayer;
    private final Value state;

    public QueriedFeature(Feature feature, String source, String sourceLayer, Value state) {
        this.feature = feature;
        this.source = source;
        this.sourceLayer = sourceLayer;
        this.state = state;
    }

    public Feature getFeature() { return feature; }
    public String getSource() { return source; }
    public String getSourceLayer() { return sourceLayer; }
    public Value getState() { return state; }
}
