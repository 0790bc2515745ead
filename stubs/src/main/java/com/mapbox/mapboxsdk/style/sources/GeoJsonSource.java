// Stand-in for the Mapbox Maps SDK (v9) class GeoJsonSource: keeps the features it was last given.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {

    private volatile List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection collection) {
        features = collection.features() == null ? Collections.emptyList() : new ArrayList<>(collection.features());
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
