// Stand-in for the Mapbox Maps SDK style class Layer and the Style.addLayer / addLayerAbove extensions: a layer keeps
// its paint and layout properties and its filter; the stand-in Style keeps the layers in drawing order.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression

abstract class Layer {
    abstract val layerId: String
    abstract val sourceId: String

    /** Property values by style-spec name (plain values or expressions). */
    val properties = linkedMapOf<String, Any?>()
    var filter: Expression? = null
        protected set

    protected fun set(name: String, value: Any?) {
        properties[name] = value
    }
}

fun Style.addLayer(layer: Layer) = addStyleLayer(layer, null)

fun Style.addLayerAbove(layer: Layer, above: String?) = addStyleLayer(layer, above)
