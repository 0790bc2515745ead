// Stand-in for the Mapbox Maps SDK style class Source and the Style.addSource extension.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

abstract class Source(val sourceId: String)

fun Style.addSource(source: Source) = addStyleSource(source)
