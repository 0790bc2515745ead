// Stand-in for the Mapbox Maps SDK class MapView: a plain view (no tiles are drawn) that owns the MapboxMap and its
// plugins and turns touches into the map's gestures: a tap or long press at a point, a pan, a pinch zoom.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMoveListener;
import com.mapbox.maps.plugin.gestures.OnScaleListener;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Map<Class<?>, Object> plugins = new HashMap<>();
    private final AndroidGesturesManager gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        gestures = new AndroidGesturesManager(context);
        // Only taps, long presses, pans and pinches are handled; double-tap zoom, rotation and the
        // pitch gesture, which the SDK offers, do nothing here.
        gestures.setStandardGestureListener(new StandardGestureDetector.SimpleStandardOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                mapboxMap.dispatchClick(at(event.getX(), event.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                mapboxMap.dispatchLongClick(at(event.getX(), event.getY()));
            }
        });
        gestures.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                if (!gesturesPlugin().getScrollEnabled()) return false;
                for (OnMoveListener listener : mapboxMap.getMoveListeners()) listener.onMoveBegin(detector);
                return true;
            }

            @Override
            public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                for (OnMoveListener listener : mapboxMap.getMoveListeners()) if (listener.onMove(detector)) return true;
                ScreenCoordinate middle = new ScreenCoordinate(mapWidth() / 2 + distanceX, mapHeight() / 2 + distanceY);
                mapboxMap.setCamera(new CameraOptions.Builder().center(mapboxMap.coordinateForPixel(middle)).build());
                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                for (OnMoveListener listener : mapboxMap.getMoveListeners()) listener.onMoveEnd(detector);
            }
        });
        gestures.setStandardScaleGestureListener(new StandardScaleGestureDetector.StandardOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(StandardScaleGestureDetector detector) {
                if (!gesturesPlugin().getPinchToZoomEnabled()) return false;
                for (OnScaleListener listener : mapboxMap.getScaleListeners()) listener.onScaleBegin(detector);
                return true;
            }

            @Override
            public boolean onScale(StandardScaleGestureDetector detector) {
                // Zooms about the view's center by log2 of the scale factor, so a factor of 2 adds
                // one level; the SDK instead zooms about the pinch's focal point.
                double zoom = mapboxMap.getCameraState().getZoom() + Math.log(detector.getScaleFactor()) / Math.log(2);
                mapboxMap.setCamera(new CameraOptions.Builder().zoom(zoom).build());
                for (OnScaleListener listener : mapboxMap.getScaleListeners()) listener.onScale(detector);
                return true;
            }

            @Override
            public void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY) {
                for (OnScaleListener listener : mapboxMap.getScaleListeners()) listener.onScaleEnd(detector);
            }
        });
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /** The plugin of this type for this view (compass, scale bar, gestures, location), made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T plugin(Class<T> type) {
        return (T) plugins.computeIfAbsent(type, t -> {
            try {
                return t.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private GesturesPlugin gesturesPlugin() {
        return plugin(GesturesPlugin.class);
    }

    private Point at(float x, float y) {
        return mapboxMap.coordinateForPixel(new ScreenCoordinate(x, y));
    }

    double mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    double mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }
}
