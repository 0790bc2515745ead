// Stand-in for the Mapbox Maps SDK layer classes SymbolLayer, FillLayer and LineLayer, their DSL interfaces and the
// symbolLayer / fillLayer / lineLayer builders, with the properties the app sets.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

interface SymbolLayerDsl {
    fun iconImage(iconImage: String): SymbolLayer
    fun iconImage(iconImage: Expression): SymbolLayer
    fun iconIgnorePlacement(iconIgnorePlacement: Boolean): SymbolLayer
    fun iconAllowOverlap(iconAllowOverlap: Boolean): SymbolLayer
    fun iconSize(iconSize: Double): SymbolLayer
    fun textField(textField: Expression): SymbolLayer
    fun textSize(textSize: Double): SymbolLayer
    fun textOffset(textOffset: Expression): SymbolLayer
    fun textColor(textColor: Int): SymbolLayer
    fun textHaloColor(textHaloColor: Int): SymbolLayer
    fun textHaloWidth(textHaloWidth: Double): SymbolLayer
    fun textAllowOverlap(textAllowOverlap: Boolean): SymbolLayer
    fun filter(filter: Expression): SymbolLayer
}

class SymbolLayer(override val layerId: String, override val sourceId: String) : Layer(), SymbolLayerDsl {
    val textAllowOverlap: Boolean? get() = properties["text-allow-overlap"] as Boolean?

    override fun iconImage(iconImage: String) = apply { set("icon-image", iconImage) }
    override fun iconImage(iconImage: Expression) = apply { set("icon-image", iconImage) }
    override fun iconIgnorePlacement(iconIgnorePlacement: Boolean) = apply { set("icon-ignore-placement", iconIgnorePlacement) }
    override fun iconAllowOverlap(iconAllowOverlap: Boolean) = apply { set("icon-allow-overlap", iconAllowOverlap) }
    override fun iconSize(iconSize: Double) = apply { set("icon-size", iconSize) }
    override fun textField(textField: Expression) = apply { set("text-field", textField) }
    override fun textSize(textSize: Double) = apply { set("text-size", textSize) }
    override fun textOffset(textOffset: Expression) = apply { set("text-offset", textOffset) }
    /**
     * The colour int is stored as given, here and in textHaloColor; the Mapbox SDK turns a colour
     * int into an rgba colour expression before it sets the property.
     */
    override fun textColor(textColor: Int) = apply { set("text-color", textColor) }
    override fun textHaloColor(textHaloColor: Int) = apply { set("text-halo-color", textHaloColor) }
    override fun textHaloWidth(textHaloWidth: Double) = apply { set("text-halo-width", textHaloWidth) }
    override fun textAllowOverlap(textAllowOverlap: Boolean) = apply { set("text-allow-overlap", textAllowOverlap) }
    override fun filter(filter: Expression) = apply { this.filter = filter }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayerDsl.() -> Unit): SymbolLayer =
    SymbolLayer(layerId, sourceId).apply(block)

interface FillLayerDsl {
    fun fillColor(fillColor: Expression): FillLayer
    fun fillOpacity(fillOpacity: Expression): FillLayer
    fun fillPattern(fillPattern: Expression): FillLayer
    fun filter(filter: Expression): FillLayer
}

class FillLayer(override val layerId: String, override val sourceId: String) : Layer(), FillLayerDsl {
    override fun fillColor(fillColor: Expression) = apply { set("fill-color", fillColor) }
    override fun fillOpacity(fillOpacity: Expression) = apply { set("fill-opacity", fillOpacity) }
    override fun fillPattern(fillPattern: Expression) = apply { set("fill-pattern", fillPattern) }
    override fun filter(filter: Expression) = apply { this.filter = filter }
}

fun fillLayer(layerId: String, sourceId: String, block: FillLayerDsl.() -> Unit): FillLayer =
    FillLayer(layerId, sourceId).apply(block)

interface LineLayerDsl {
    fun lineCap(lineCap: LineCap): LineLayer
    fun lineJoin(lineJoin: LineJoin): LineLayer
    fun lineWidth(lineWidth: Double): LineLayer
    fun lineWidth(lineWidth: Expression): LineLayer
    fun lineColor(lineColor: Int): LineLayer
    fun lineColor(lineColor: Expression): LineLayer
    fun lineOpacity(lineOpacity: Expression): LineLayer
    fun lineMiterLimit(lineMiterLimit: Double): LineLayer
    fun filter(filter: Expression): LineLayer
}

class LineLayer(override val layerId: String, override val sourceId: String) : Layer(), LineLayerDsl {
    override fun lineCap(lineCap: LineCap) = apply { set("line-cap", lineCap) }
    override fun lineJoin(lineJoin: LineJoin) = apply { set("line-join", lineJoin) }
    override fun lineWidth(lineWidth: Double) = apply { set("line-width", lineWidth) }
    override fun lineWidth(lineWidth: Expression) = apply { set("line-width", lineWidth) }
    /**
     * The int is stored as given; the Mapbox SDK turns it into an rgba colour expression.
     */
    override fun lineColor(lineColor: Int) = apply { set("line-color", lineColor) }
    override fun lineColor(lineColor: Expression) = apply { set("line-color", lineColor) }
    override fun lineOpacity(lineOpacity: Expression) = apply { set("line-opacity", lineOpacity) }
    override fun lineMiterLimit(lineMiterLimit: Double) = apply { set("line-miter-limit", lineMiterLimit) }
    override fun filter(filter: Expression) = apply { this.filter = filter }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayerDsl.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)
