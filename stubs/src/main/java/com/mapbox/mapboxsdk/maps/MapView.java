// Stand-in for the Mapbox Maps SDK (v9) class MapView: a plain view (no tiles are drawn) that hands out its MapboxMap
// once created and turns a tap into a map click.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final GestureDetector taps;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                mapboxMap.dispatchClick(new PointF(event.getX(), event.getY()));
                return true;
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        main.post(() -> {
            if (!destroyed) callback.onMapReady(mapboxMap);
        });
    }

    /**
     * Empty here, as are the other lifecycle calls except onDestroy, while the SDK's MapView
     * starts, pauses and frees its renderer in them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    double width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    double height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Only single taps do anything here; unlike the SDK, drags and pinches never move or zoom the
     * camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return taps.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
