// Stand-in for the Mapbox Maps SDK class GeoJsonSource, its Builder and the geoJsonSource builder function: the
// source keeps the features it was last given, which the stand-in map queries.
package com.mapbox.maps.extension.style.sources.generated

import com.google.gson.JsonParser
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource(builder: Builder) : Source(builder.sourceId) {

    /** The features the map shows for this source. */
    @Volatile
    var features: List<Feature> = builder.features
        private set
    val tolerance: Double? = builder.tolerance
    val buffer: Long? = builder.buffer

    fun featureCollection(value: FeatureCollection) = apply { features = value.features().orEmpty().toList() }
    fun feature(value: Feature) = apply { features = listOf(value) }
    fun geometry(value: Geometry) = apply { features = listOf(Feature.fromGeometry(value)) }
    fun data(value: String) = apply { features = parse(value) }

    class Builder(val sourceId: String) {
        internal var features: List<Feature> = emptyList()
        internal var tolerance: Double? = null
        internal var buffer: Long? = null

        fun data(value: String) = apply { features = parse(value) }
        fun featureCollection(value: FeatureCollection) = apply { features = value.features().orEmpty().toList() }
        fun geometry(value: Geometry) = apply { features = listOf(Feature.fromGeometry(value)) }
        fun tolerance(value: Double) = apply { tolerance = value }
        fun buffer(value: Long) = apply { buffer = value }
        fun build() = GeoJsonSource(this)
    }

    private companion object {
        /**
         * Only inline GeoJSON is read. A URL, which the SDK's data(String) also accepts and loads,
         * makes parsing throw here.
         */
        fun parse(json: String): List<Feature> {
            if (json.isBlank()) return emptyList()
            return when (JsonParser.parseString(json).asJsonObject.get("type")?.asString) {
                "FeatureCollection" -> FeatureCollection.fromJson(json).features().orEmpty().toList()
                "Feature" -> listOf(Feature.fromJson(json))
                else -> listOf(Feature.fromJson("{\"type\":\"Feature\",\"properties\":{},\"geometry\":$json}"))
            }
        }
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
