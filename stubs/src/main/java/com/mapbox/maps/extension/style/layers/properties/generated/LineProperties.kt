// Stand-in for the Mapbox Maps SDK layer property values LineCap and LineJoin.
package com.mapbox.maps.extension.style.layers.properties.generated

class LineCap private constructor(val value: String) {
    companion object {
        @JvmField val BUTT = LineCap("butt")
        @JvmField val ROUND = LineCap("round")
        @JvmField val SQUARE = LineCap("square")
    }

    override fun toString() = value
}

class LineJoin private constructor(val value: String) {
    companion object {
        @JvmField val BEVEL = LineJoin("bevel")
        @JvmField val ROUND = LineJoin("round")
        @JvmField val MITER = LineJoin("miter")
    }

    override fun toString() = value
}
