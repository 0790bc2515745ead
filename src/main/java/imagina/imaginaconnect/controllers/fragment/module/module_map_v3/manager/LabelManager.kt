/*
 * Keeps map point titles in a Mapbox symbol layer backed by a GeoJSON source. drawLabel stamps
 * each point's feature with its title, a saved copy of that title, an always-displayed flag and a
 * text offset, then adds it to the inherited features collection. updateSource is the only path to
 * the map: it blanks or restores every title according to the feature's element_state and
 * republishes the whole collection. The filter, search and level-selection callbacks only trigger
 * that refresh and return empty lists, so label visibility follows whatever state values are
 * already on the features.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.graphics.Color

import com.google.gson.JsonArray
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.expressions.dsl.generated.any
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria

class LabelManager : Manager<String, SymbolLayer, GeoJsonSource>(), LabelDrawer {

    override var layer: SymbolLayer = symbolLayer(LAYER_ID, SOURCE_ID) {
        // Titles are read from the element_title property, so updateSource controls which text
        // appears by rewriting that property rather than by changing the layer.
        textField(get("element_title"))
        textSize(13.0)
        textOffset(get(TEXT_OFFSET_PROPERTY_KEY))
        textColor(Color.parseColor("#573e14"))
        textHaloColor(Color.WHITE)
        textHaloWidth(1.0)
        // The filter passes a feature when any of three checks holds: state is not HIDDEN, state
        // is not SEARCH_HIDDEN, or state is SEARCH_DISABLED with is_always_displayed set.
        filter(any {
            neq {
                get {
                    literal("element_state")
                }
                literal(PointManager.State.HIDDEN.toString())
            }
            neq {
                get {
                    literal("element_state")
                }
                literal(PointManager.State.SEARCH_HIDDEN.toString())
            }
            all {
                eq {
                    get {
                        literal("element_state")
                    }
                    literal(PointManager.State.SEARCH_DISABLED.toString())
                }
                get {
                    literal(IS_ALWAYS_DISPLAYED_PROPERTY_KEY)
                }
            }
        })
    }

    override val source = geoJsonSource(SOURCE_ID) {
        data("")
    }

    /**
     * Each call adds one feature and republishes the full collection, so drawing many labels one
     * at a time rebuilds the source once per label.
     */
    override fun drawLabel(point: UIMapPoint<*>) {
        features.add(generateFeature(point))
        updateSource()
    }

    override fun filter(filter: Filter): List<String> {
        updateSource()
        return emptyList()
    }

    override fun advancedSearch(
        selectedFilters: List<FilterCriteria>,
        input: String
    ): List<String> {
        updateSource()
        return emptyList()
    }

    override fun onLevelSelected(newLevelId: Long): List<String> {
        updateSource()
        return emptyList()
    }

    /**
     * Unlike onLevelSelected, this does not refresh the source.
     */
    override fun onLevelReselected(levelId: Long): List<String> {
        return emptyList()
    }

    override fun updateFeature(element: String) {}

    override fun updateSource() {
        // Visible titles are restored from the saved previous_text copy, so a label hidden by
        // blanking its title can be shown again without access to the original point.
        features.forEach { feature ->
            if (feature.getStringProperty("element_state") == PointManager.State.HIDDEN.toString()
                || feature.getStringProperty("element_state") == PointManager.State.SEARCH_HIDDEN.toString()) {
                feature.addStringProperty("element_title", "")
            } else {
                feature.addStringProperty(
                    "element_title",
                    feature.getStringProperty(PREVIOUS_TITLE_PROPERTY_KEY)
                )
            }
        }

        // A snapshot list is handed to the source, so later changes to features only reach the map
        // through another call here.
        source.featureCollection(FeatureCollection.fromFeatures(features.toList()))
    }

    /**
     * Fill the point's feature with the label properties.
     *
     * @param uiPoint the UI point containing all the point information.
     * @return the Mapbox feature.
     */
    private fun generateFeature(uiPoint: UIMapPoint<*>): Feature {
        val point = uiPoint.point
        // The point's own feature object is mutated and returned, so the properties added below
        // stay on it for any other code holding that feature.
        val feature = uiPoint.feature

        feature.addStringProperty(
            "element_title",
            point.title
        )
        // Saving the title a second time lets updateSource put it back after it has been blanked.
        feature.addStringProperty(PREVIOUS_TITLE_PROPERTY_KEY, point.title)
        feature.addBooleanProperty(IS_ALWAYS_DISPLAYED_PROPERTY_KEY, point.isAlwaysDisplayed)
        feature.addProperty(TEXT_OFFSET_PROPERTY_KEY, getOffset(uiPoint))

        return feature
    }

    /**
     * Function to use to place the text if a marker is used.
     * @param uiMapPoint The associated map point.
     * @return An offset (x, y = 0, 0 center the label on the point).
     */
    private fun getOffset(uiMapPoint: UIMapPoint<*>): JsonArray {
        val jsonArray = JsonArray()

        var yOffset: Number = 0f

        if (uiMapPoint is UIMarker) {
            // Integer division: a 45-character title gives 45 / 20 = 2, so the offset is [0, 2]; a
            // 10-character title gives 0, raised to 1 by maxOf. Points that are not markers keep
            // [0, 0].
            yOffset = maxOf(1, uiMapPoint.point.title.length / MAX_CHAR_PER_LINE)
        }

        jsonArray.add(0f)
        jsonArray.add(yOffset)

        return jsonArray
    }

    companion object {
        const val SOURCE_ID = "label_source"
        const val LAYER_ID = "label_layer"

        private const val MAX_CHAR_PER_LINE = 20

        private const val TEXT_OFFSET_PROPERTY_KEY = "text_offset"

        /**
         * Properties to display the feature title on the map.
         */
        private const val PREVIOUS_TITLE_PROPERTY_KEY = "previous_text"
        private const val IS_ALWAYS_DISPLAYED_PROPERTY_KEY = "is_always_displayed"
    }
}
