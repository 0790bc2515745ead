package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.graphics.Color
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIPolygon
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.models.entities.module.map.Polygon
import imagina.imaginaconnect.ressources.search.SearchEngine

class PolygonManager(searchEngine: SearchEngine, labelDrawer: LabelDrawer) :
    PointManager<UIPolygon, FillLayer, GeoJsonSource>(
        searchEngine = searchEngine,
        labelDrawer = labelDrawer
    ) {

    companion object {
        private const val SOURCE_ID = "polygon_source"
        const val LAYER_ID = "polygon_layer"
        private const val COLOR_PROPERTY_KEY = "color"
        private const val SELECTED_COLOR_PROPERTY_KEY = "selected_color"
        const val DETECTED_FILL_PATTERN_IMAGE_ID = "detected_fill_pattern"
        private const val DETECTED_FILL_PATTERN_PROPERTY_KEY = "detected_fill_pattern"
        const val DETECTED_LAYER_ID = "detected_polygon_layer"
        const val DETECTED_LINE_LAYER_ID = "detected_line_polygon_layer"
    }

    override val layer = fillLayer(LAYER_ID, SOURCE_ID) {
        // Polygons in the HIDDEN or SEARCH_HIDDEN state are left out of the fill.
        filter(all {
            neq {
                get { literal("element_state") }
                literal(State.HIDDEN.toString())
            }
            neq {
                get { literal("element_state") }
                literal(State.SEARCH_HIDDEN.toString())
            }
        })
    }

    override val source = geoJsonSource(SOURCE_ID) {
        // A tolerance of 0 keeps every vertex instead of simplifying edges. The 512 buffer lets
        // tiles overlap so fills at tile edges are not clipped.
        tolerance(0.0)
        buffer(512L)
    }

    /**
     * This layer reads the same source and draws only BEACON_DETECTED polygons with the pattern
     * image. That image must be registered in the style under DETECTED_FILL_PATTERN_IMAGE_ID.
     */
    val detectedLayer = fillLayer(DETECTED_LAYER_ID, SOURCE_ID) {
        fillPattern(get(DETECTED_FILL_PATTERN_PROPERTY_KEY))
        filter(eq {
            get { literal("element_state") }
            literal(State.BEACON_DETECTED.toString())
        })
    }

    val detectedLineLayer = lineLayer(DETECTED_LINE_LAYER_ID, SOURCE_ID) {
        lineWidth(3.0)
        lineCap(LineCap.ROUND)
        lineJoin(LineJoin.MITER)
        lineMiterLimit(0.0)
        lineColor(Color.WHITE)
        filter(eq {
            get { literal("element_state") }
            literal(State.BEACON_DETECTED.toString())
        })
    }

    private var searchDisabledColor = Color.parseColor("#DDDDDD")

    /**
     * initialize this manager with the given polygon list
     *
     * @param polygons the polygon list that needs to be displayed
     * @return the generated {@link UIPolygon} list
     */
    fun initialize(polygons: List<Polygon>, searchDisabledColor: Int): List<UIPolygon> {
        this.searchDisabledColor = searchDisabledColor
        layer.fillColor(
            match {
                // The fill colour is keyed on the feature property "element_state". SEARCH_DISABLED
                // uses the shared searchDisabledColor, SELECTED uses the feature's darkened
                // colour, and anything else falls back to its own "color" property.
                get {
                    literal("element_state")
                }
                literal(State.SEARCH_DISABLED.toString())
                color(searchDisabledColor)
                literal(State.SELECTED.toString())
                get { literal(SELECTED_COLOR_PROPERTY_KEY) }
                get { literal(COLOR_PROPERTY_KEY) }
            }
        )

        val initialElements = polygons.map { polygon ->
            val state = if (polygon.isDisabled) State.DISABLED else State.VISIBLE
            UIPolygon(polygon, generateFeature(polygon, state), state)
        }

        // Both lists are cleared, so calling initialize again replaces the previous polygons
        // rather than adding to them.
        elements.clear()
        elements.addAll(initialElements)

        features.clear()
        initialElements.forEach { uiPolygon ->
            features.add(uiPolygon.feature)
            drawLabel(uiPolygon)
        }

        // The source is pushed once, after every feature is in place, rather than once per
        // polygon.
        updateSource()

        return elements
    }

    /**
     * get the color used to highlight the polygon when selected
     *
     * the function converts the color to its {@link FloatArray} HSV representation.
     * then reduces the V component of the {@link FloatArray} to 70%
     * {@link FloatArray} then converted back to a "#RRGGBB" hex string.
     */
    private fun getSelectedColor(color: String): String =
        FloatArray(3).run {
            Color.colorToHSV(Color.parseColor(color), this)
            this[2] *= 0.7f
            // HSVToColor returns an opaque ARGB int, so its hex string always has 8 digits
            // starting with "ff"; keeping digits 2 to 8 drops the alpha. For example, "#FF0000"
            // becomes HSV (0, 1, 1), V drops to 0.7, and the result is about "#B30000".
            Integer.toHexString(Color.HSVToColor(this)).substring(2, 8).run {
                "#$this"
            }
        }

    /**
     * generate a {@link Feature} representing the given polygon and its state
     *
     * @param polygon the polygon used to generate a {@link Feature}
     * @param state its state used to generate a {@link Feature}
     * @return a {@link Feature} representation of the given polygon information
     */
    private fun generateFeature(polygon: Polygon, state: State): Feature {
        val geoms = polygon.polygonCoordinates.map { Point.fromLngLat(it.first, it.second) }
        // A GeoJSON polygon takes a list of rings, and here the single ring is the outer boundary.
        return Feature.fromGeometry(com.mapbox.geojson.Polygon.fromLngLats(listOf(geoms))).apply {
            addNumberProperty("element_id", polygon.id)
            addStringProperty(COLOR_PROPERTY_KEY, polygon.polygonColor)
            addStringProperty("element_state", state.toString())
            addStringProperty(DETECTED_FILL_PATTERN_PROPERTY_KEY, DETECTED_FILL_PATTERN_IMAGE_ID)
            addStringProperty(SELECTED_COLOR_PROPERTY_KEY, getSelectedColor(polygon.polygonColor))
        }
    }

    override fun updateSource() {
        FeatureCollection.fromFeatures(features.toList()).run {
            source.featureCollection(this)
        }
    }

    /**
     * This only changes properties on the shared Feature object that is also held in features. The
     * map sees the change only after the next updateSource call.
     */
    override fun updateFeature(element: UIPolygon) {
        element.feature.apply {
            addStringProperty("element_state", element.state.toString())
            addStringProperty("element_previous_state", element.previousState.toString())
        }
    }
}
