// Stand-in for the Mapbox Maps SDK gestures plugin: the gesture switches (MapView.gestures), the click, long-click,
// move and scale listeners and the MapboxMap extensions that add them. The stand-in MapView reads the touches.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

class GesturesPlugin {
    var rotateEnabled = true
    var pitchEnabled = true
    var scrollEnabled = true
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var pinchToZoomEnabled = true
    var pinchToZoomDecelerationEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true
    var rotateDecelerationEnabled = true
    var scrollDecelerationEnabled = true
}

val MapView.gestures: GesturesPlugin get() = plugin(GesturesPlugin::class.java)

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

interface OnScaleListener {
    fun onScaleBegin(detector: StandardScaleGestureDetector)
    fun onScale(detector: StandardScaleGestureDetector)
    fun onScaleEnd(detector: StandardScaleGestureDetector)
}

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) = addOnMapClickListener(listener)

fun MapboxMap.addOnMapLongClickListener(listener: OnMapLongClickListener) = addOnMapLongClickListener(listener)

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) = addOnMoveListener(listener)

fun MapboxMap.addOnScaleListener(listener: OnScaleListener) = addOnScaleListener(listener)
