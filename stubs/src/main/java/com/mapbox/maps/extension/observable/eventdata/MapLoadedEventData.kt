// Stand-in for the Mapbox Maps SDK event class MapLoadedEventData: when the map finished loading.
package com.mapbox.maps.extension.observable.eventdata

data class MapLoadedEventData(val begin: Long, val end: Long?)
