// Stand-in for the Mapbox Maps SDK (v9) class MapboxMap: camera, style, click listeners and queries for the point
// features of symbol layers under a screen rectangle.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapboxMap {

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    private static final double MAX_ZOOM = 22;

    final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Projection projection = new Projection(this);
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private Style style;

    MapboxMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public LocationComponent getLocationComponent() { return locationComponent; }
    public Projection getProjection() { return projection; }
    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void setCameraPosition(CameraPosition position) {
        cameraPosition = new CameraPosition.Builder().target(position.target).zoom(Math.max(0, Math.min(MAX_ZOOM, position.zoom))).build();
    }

    /**
     * Sets the camera at once in this stub, where the SDK animates to it.
     */
    public void animateCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /**
     * durationMs is ignored here, while the SDK eases over that many milliseconds.
     */
    public void easeCamera(CameraUpdate update, int durationMs) {
        setCameraPosition(update.getCameraPosition(this));
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    void dispatchClick(PointF pixel) {
        double size = worldSize(cameraPosition.zoom);
        LatLng center = cameraPosition.target;
        LatLng point = new LatLng(Projection.lat(Projection.y(center.getLatitude()) + (pixel.y - view.height() / 2) / size),
                Projection.lng(Projection.x(center.getLongitude()) + (pixel.x - view.width() / 2) / size));
        for (OnMapClickListener listener : clickListeners) if (listener.onMapClick(point)) return;
    }

    /**
     * Nothing is fetched from url in this stub: the style counts as loaded on the next main-loop
     * turn, and here a newer setStyle call drops the older callback; the SDK downloads the style
     * first.
     */
    public void setStyle(String url, Style.OnStyleLoaded callback) {
        Style loading = new Style(url);
        style = loading;
        main.post(() -> {
            if (style != loading) return;
            loading.fullyLoaded = true;
            if (callback != null) callback.onStyleLoaded(loading);
        });
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        setStyle(builder.url, callback);
    }

    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Point features of the named symbol layers drawn within 24 dp of the rectangle. */
    public List<Feature> queryRenderedFeatures(RectF rect, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        Style current = getStyle();
        if (current == null) return result;
        float tolerance = 24 * view.getResources().getDisplayMetrics().density;
        for (String layerId : layerIds) {
            Layer layer = current.getLayer(layerId);
            if (!(layer instanceof SymbolLayer)) continue;
            GeoJsonSource source = current.getSourceAs(((SymbolLayer) layer).getSourceId());
            if (source == null) continue;
            for (Feature feature : source.getFeatures()) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point point = (Point) feature.geometry();
                PointF at = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                float dx = Math.max(0, Math.max(rect.left - at.x, at.x - rect.right));
                float dy = Math.max(0, Math.max(rect.top - at.y, at.y - rect.bottom));
                if (Math.hypot(dx, dy) <= tolerance) result.add(feature);
            }
        }
        return result;
    }

    /** The camera that shows all the coordinates with this padding. */
    public CameraPosition cameraForLatLngs(List<LatLng> points, int padding) {
        if (points.isEmpty()) return cameraPosition;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LatLng point : points) {
            minX = Math.min(minX, Projection.x(point.getLongitude()));
            maxX = Math.max(maxX, Projection.x(point.getLongitude()));
            minY = Math.min(minY, Projection.y(point.getLatitude()));
            maxY = Math.max(maxY, Projection.y(point.getLatitude()));
        }
        double scale = Math.min(Math.max(1, view.width() - 2 * padding) / Math.max(maxX - minX, 1e-12),
                Math.max(1, view.height() - 2 * padding) / Math.max(maxY - minY, 1e-12));
        double zoom = Math.log(scale / worldSize(0)) / Math.log(2);
        return new CameraPosition.Builder()
                .target(new LatLng(Projection.lat((minY + maxY) / 2), Projection.lng((minX + maxX) / 2)))
                .zoom(Math.max(0, Math.min(MAX_ZOOM, zoom)))
                .build();
    }

    double worldSize(double zoom) {
        return 512 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }
}
