/*
 * Turns Line records whose JSON data holds a non-empty "features" array into map lines drawn
 * through one line layer and one GeoJSON source. initialize builds a UILine for each such Line and
 * flattens all of their features into the shared features list, then pushes them to the source.
 * Each feature carries its own colour, width and opacity properties, which the layer reads, and a
 * state property, which the layer filter uses to hide lines. The features list holds the same
 * Feature objects as each UILine's collection, so state written by updateFeature shows up the next
 * time updateSource rebuilds the source.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UILine
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.models.entities.module.map.Line
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEngine

import org.json.JSONObject

class LineManager(searchEngine: SearchEngine, labelDrawer: LabelDrawer) :
    PointManager<UILine, LineLayer, GeoJsonSource>(searchEngine, labelDrawer) {
    companion object {
        const val LAYER_ID = "line_layer"
        private const val SOURCE_ID = "line_source"
        private const val LINE_COLOR_PROPERTY_KEY = "line_color"
        private const val LINE_SIZE_PROPERTY_KEY = "line_size"
        private const val LINE_OPACITY_PROPERTY_KEY = "line_opacity"
    }

    /**
     * Width, colour and opacity are read per feature from the properties set in
     * generateFeatureCollection, so each line keeps its own style within the single layer.
     */
    override val layer: LineLayer = lineLayer(LAYER_ID, SOURCE_ID) {
        lineCap(
            LineCap.SQUARE
        )
        lineJoin(LineJoin.MITER)
        lineWidth(get(LINE_SIZE_PROPERTY_KEY))
        lineColor(get(LINE_COLOR_PROPERTY_KEY))
        lineOpacity(get(LINE_OPACITY_PROPERTY_KEY))

        // A feature is drawn unless its state property equals the HIDDEN or SEARCH_HIDDEN string;
        // any other state value, including a missing one, passes the filter.
        filter(
            all {
                neq {
                    get { literal(ELEMENT_STATE_PROPERTY_KEY) }
                    literal(State.HIDDEN.toString())
                }
                neq {
                    get { literal(ELEMENT_STATE_PROPERTY_KEY) }
                    literal(State.SEARCH_HIDDEN.toString())
                }
            }
        )
    }

    override val source: GeoJsonSource = geoJsonSource(SOURCE_ID) {
        // The source is created before any lines are known; updateSource replaces its data with
        // the real features.
        data("")
    }

    fun initialize(lines: List<Line>) {
        // Lines with no "features" key, or whose "features" value is not an array or is an empty
        // array, are dropped and get no UILine.
        val uiLines = lines.filter { it.data.has("features") && (it.data.optJSONArray("features")?.length() ?: 0) > 0 }
            .map { UILine(it, generateFeatureCollection(it), State.VISIBLE) }
        // Clearing both lists first makes a repeated initialize replace the previous lines rather
        // than append duplicates.
        elements.clear()
        elements.addAll(uiLines)
        features.clear()
        // Every line's features go into one flat list because all lines share a single source.
        uiLines.forEach { it.featureCollection.features()?.let { lineFeatures -> features.addAll(lineFeatures) } }
        updateSource()
    }

    private fun generateFeatureCollection(line: Line): FeatureCollection {
        // Any feature whose "properties" is missing or not a JSON object gets an empty object, so
        // each parsed feature has an object to receive the properties added below; this edits
        // line.data in place.
        line.data.optJSONArray("features")?.indices()?.forEach {
            val feature = line.data.optJSONArray("features").optJSONObject(it)
            if (feature != null) {
                if (feature.opt("properties") !is JSONObject) {
                    feature.remove("properties")
                    feature.put("properties", JSONObject())
                }
            }
        }

        // The whole data object is parsed, so it must be a valid GeoJSON FeatureCollection.
        val featureCollection = FeatureCollection.fromJson(line.data.toString())

        // All features of one line get the same id and colour; width is fixed at 2 and opacity at
        // 1, and the state starts as VISIBLE to match the state given to the new UILine.
        featureCollection.features()?.forEach { feature ->
            feature.addNumberProperty(ELEMENT_ID_PROPERTY_KEY, line.id)
            feature.addStringProperty(ELEMENT_STATE_PROPERTY_KEY, State.VISIBLE.toString())
            feature.addStringProperty(LINE_COLOR_PROPERTY_KEY, line.colorLegend)
            feature.addNumberProperty(LINE_SIZE_PROPERTY_KEY, 2)
            feature.addNumberProperty(LINE_OPACITY_PROPERTY_KEY, 1)
        }
        return featureCollection
    }

    override fun updateSource() {
        // Builds a fresh collection from a copy of the list on every call, so the source always
        // shows the current features.
        val featureCollection = FeatureCollection.fromFeatures(features.toList())
        source.featureCollection(featureCollection)
    }

    /**
     * Only edits the feature properties; the source changes only when updateSource runs
     * afterwards, as redraw does.
     */
    override fun updateFeature(element: UILine) {
        element.featureCollection.features()?.forEach {
            it.addStringProperty(ELEMENT_STATE_PROPERTY_KEY, element.state.toString())
            it.addStringProperty(ELEMENT_PREVIOUS_STATE_PROPERTY_KEY, element.previousState.toString())
        }
    }
}
