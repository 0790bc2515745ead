// Stand-in for the Mapbox Maps SDK scale bar plugin: its settings, reached through MapView.scalebar.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView

class ScalebarPlugin {
    var enabled: Boolean = true
}

val MapView.scalebar: ScalebarPlugin get() = plugin(ScalebarPlugin::class.java)
