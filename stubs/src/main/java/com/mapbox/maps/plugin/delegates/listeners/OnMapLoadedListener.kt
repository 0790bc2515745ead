// Stand-in for the Mapbox Maps SDK listener OnMapLoadedListener.
package com.mapbox.maps.plugin.delegates.listeners

import com.mapbox.maps.extension.observable.eventdata.MapLoadedEventData

fun interface OnMapLoadedListener {
    fun onMapLoaded(eventData: MapLoadedEventData)
}
