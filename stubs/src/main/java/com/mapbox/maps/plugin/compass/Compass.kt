// Stand-in for the Mapbox Maps SDK compass plugin: its settings, reached through MapView.compass.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView

class CompassPlugin {
    var enabled: Boolean = true
}

val MapView.compass: CompassPlugin get() = plugin(CompassPlugin::class.java)
