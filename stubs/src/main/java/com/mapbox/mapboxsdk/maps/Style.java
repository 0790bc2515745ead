// Stand-in for the Mapbox Maps SDK (v9) class Style: the sources, layers (bottom to top) and images the app adds.
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {

        String url;

        public Builder fromUrl(String url) {
            this.url = url;
            return this;
        }
    }

    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Object> images = new LinkedHashMap<>();
    boolean fullyLoaded;

    Style(String uri) {
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public synchronized void addImage(String name, android.graphics.Bitmap bitmap) {
        images.put(name, bitmap);
    }

    public synchronized void addImage(String name, Drawable drawable) {
        images.put(name, drawable);
    }

    /**
     * A source whose id is already present silently replaces the old one here, whereas the SDK
     * throws CannotAddSourceException.
     */
    public synchronized void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    /**
     * Layers with a repeated id are both kept here, whereas the SDK throws
     * CannotAddLayerException.
     */
    public synchronized void addLayer(Layer layer) {
        layers.add(layer);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    public synchronized Layer getLayer(String id) {
        for (Layer layer : layers) if (layer.getId().equals(id)) return layer;
        return null;
    }
}
