// Stand-in for the Mapbox Maps SDK location component plugin (MapView.location). The device position is not known
// here, so the indicator never moves unless the host calls updateIndicatorPosition.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

class LocationComponentPlugin {
    var enabled: Boolean = false
    private val listeners = linkedSetOf<OnIndicatorPositionChangedListener>()

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.add(listener)
    }

    fun removeOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.remove(listener)
    }

    /** The stand-in's input: a position for the user indicator, reported while the component is enabled. */
    fun updateIndicatorPosition(point: Point) {
        if (enabled) listeners.toList().forEach { it.onIndicatorPositionChanged(point) }
    }
}

val MapView.location: LocationComponentPlugin get() = plugin(LocationComponentPlugin::class.java)
