// Stand-in for the Mapbox Maps SDK class RenderedQueryOptions: the layers to query (null for all) and a filter.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

import java.util.List;

public class RenderedQueryOptions {

    private final List<String> layerIds;
    private final Value filter;

    public RenderedQueryOptions(List<String> layerIds, Value filter) {
        this.layerIds = layerIds;
        this.filter = filter;
    }

    public List<String> getLayerIds() { return layerIds; }
    public Value getFilter() { return filter; }
}
