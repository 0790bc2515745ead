// Stand-in for the Mapbox Maps SDK class Style: the loaded style's URI with the sources, layers (bottom to top) and
// images the app adds; nothing is rendered.
package com.mapbox.maps;

import android.graphics.Bitmap;
import android.util.Log;

import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.sources.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicate layer or source ids are only logged, and the call returns normally, whereas with the
 * Mapbox SDK the addLayer and addSource extensions throw a MapboxStyleException for them.
 */
public class Style {

    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";
    public static final String SATELLITE = "mapbox://styles/mapbox/satellite-v9";

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String styleURI;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    Style(String styleURI) {
        this.styleURI = styleURI;
    }

    public String getStyleURI() {
        return styleURI;
    }

    public synchronized void addImage(String imageId, Bitmap bitmap) {
        images.put(imageId, bitmap);
    }

    public synchronized Bitmap getStyleImage(String imageId) {
        return images.get(imageId);
    }

    /** Adds on top, or just above the layer with id {@code above} when there is one. */
    public synchronized void addStyleLayer(Layer layer, String above) {
        if (getLayer(layer.getLayerId()) != null) {
            Log.w("Style", "Layer " + layer.getLayerId() + " already exists");
            return;
        }
        int index = layers.size();
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).getLayerId().equals(above)) index = i + 1;
        layers.add(index, layer);
    }

    public synchronized void addStyleSource(Source source) {
        if (sources.containsKey(source.getSourceId())) {
            Log.w("Style", "Source " + source.getSourceId() + " already exists");
            return;
        }
        sources.put(source.getSourceId(), source);
    }

    public synchronized boolean removeStyleLayer(String layerId) {
        return layers.remove(getLayer(layerId));
    }

    public synchronized boolean removeStyleSource(String sourceId) {
        return sources.remove(sourceId) != null;
    }

    public synchronized Layer getLayer(String layerId) {
        for (Layer layer : layers) if (layer.getLayerId().equals(layerId)) return layer;
        return null;
    }

    public synchronized Source getSource(String sourceId) {
        return sources.get(sourceId);
    }

    /** The layers from bottom to top. */
    public synchronized List<Layer> getStyleLayers() {
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }
}
