/*
 * Renders map polygons through a Mapbox GeoJSON source and fill layer, and drives each polygon's
 * display state for selection, search, level changes and beacon detection. initialize turns each
 * Polygon into a UIPolygon whose Feature carries its colors, opacities and an element_state
 * property. Later changes go through updateState, which records the previous state, rewrites that
 * property and, when asked, mirrors it into the map's feature state. The layer filter reads the
 * property while color and opacity read the feature state, so search and level changes push the
 * whole collection again. A second source, with a fill and a line layer, shows the polygons tied
 * to a detected beacon, and setMapboxMapIfNeeded must run before any state change reaches the map.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.graphics.Color
import android.util.Log
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIPolygon
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.Polygon
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconTools

class OptimizedPolygonManager(
    private val searchEngine: SearchEngine,
    private val labelDrawer: LabelDrawer,
) : IPolygonManager, LabelDrawer by labelDrawer {

    /**
     * Drops from rendering every feature whose element_state property is HIDDEN or SEARCH_HIDDEN;
     * all other states, DISABLED included, are drawn.
     */
    override val layer: FillLayer = fillLayer("polygon_layer", "polygon_source") {
        // The filter reads the element_state feature property, not the feature state.
        // setFeatureState alone never hides a polygon: updateState also rewrites the property, and
        // onLevelSelected and onSearchResult reset the source.
        filter(
            all {
                neq {
                    get { literal("element_state") }
                    literal(PointManager.State.HIDDEN.toString())
                }
                neq {
                    get { literal("element_state") }
                    literal(PointManager.State.SEARCH_HIDDEN.toString())
                }
            }
        )
    }

    /**
     * Tolerance 0 keeps every vertex unsimplified, and the 512 buffer carries each tile's geometry
     * further past its edge.
     */
    override val source: GeoJsonSource = geoJsonSource("polygon_source") {
        tolerance(0.0)
        buffer(512)
    }

    /**
     * Holds only the polygons matched to the latest beacon; onBeaconDetected replaces its whole
     * collection on each call.
     */
    val detectedSource: GeoJsonSource = geoJsonSource(DETECTED_POLYGON_SOURCE_ID) {

    }

    /**
     * The pattern is the style image named by each feature's detected_fill_pattern property, which
     * generateDetectedFeature sets to the key string itself, so the style needs an image under
     * that name.
     */
    val detectedLayer: FillLayer = fillLayer(DETECTED_POLYGON_LAYER_ID, DETECTED_POLYGON_SOURCE_ID) {
        fillPattern(get(DETECTED_FILL_PATTERN_PROPERTY_KEY))
    }

    val detectedLineLayer: LineLayer = lineLayer(DETECTED_POLYGON_LINE_LAYER_ID, DETECTED_POLYGON_SOURCE_ID) {
        lineWidth(3.0)
        lineCap(LineCap.ROUND)
        lineJoin(LineJoin.MITER)
        lineMiterLimit(0.0)
        lineColor(Color.WHITE)
    }

    override val polygons: List<UIPolygon> get() = _polygons
    /**
     * Filled only by initialize, in input order; its UIPolygon objects and their Features are then
     * mutated in place by every state change.
     */
    private val _polygons: MutableList<UIPolygon> = mutableListOf()

    /**
     * Set from outside through setMapboxMapIfNeeded; any updateState with updateMap true before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var mapboxMap: MapboxMap

    override fun initialize(polygons: List<Polygon>): List<UIPolygon> {
        val features: MutableList<Feature> = mutableListOf()

        // Color follows the feature state, not the property: SEARCH_DISABLED uses disable_color,
        // SELECTED uses selected_color, and every other state, including DISABLED and
        // BEACON_DETECTED, falls back to color.
        layer.fillColor(
            match {
                featureState { literal("element_state") }
                literal(PointManager.State.SEARCH_DISABLED.toString())
                get { literal("disable_color") }
                literal(PointManager.State.SELECTED.toString())
                get { literal("selected_color") }
                get { literal("color") }
            }
        )

        layer.fillOpacity(
            match {
                featureState { literal("element_state") }
                literal(PointManager.State.SEARCH_DISABLED.toString())
                get { literal("disable_opacity") }
                literal(PointManager.State.SELECTED.toString())
                get { literal("selected_opacity") }
                get { literal("opacity") }
            }
        )

        // Disabled polygons start as DISABLED, and updateState refuses to move a polygon out of
        // that state, so they keep it for good.
        return polygons.map { polygon ->
            val state = if(polygon.isDisabled) PointManager.State.DISABLED else PointManager.State.VISIBLE
            // Features are collected alongside the UIPolygons so the source receives a single
            // collection once mapping ends, after each label has been drawn.
            generateFeature(polygon, state).also(features::add).let { feature ->
                UIPolygon(polygon = polygon , feature = feature, state = state).also(::drawLabel)
            }
        }.also(_polygons::addAll).let { uiPolygons ->
            source.featureCollection(FeatureCollection.fromFeatures(features))
            uiPolygons
        }
    }

    private fun generateFeature(polygon: Polygon, state: PointManager.State): Feature {
        val realColor : String
        var opacity = 1.0

        // A nine-character value is read as #RRGGBBAA: "#FF000080" gives color "#FF0000" and
        // opacity 128 / 255 ≈ 0.502; a non-hex alpha pair throws NumberFormatException, and any
        // other length keeps full opacity.
        if(polygon.polygonColor.length == 9){
            realColor = polygon.polygonColor.substring(0, 7)
            val opacityInHexadecimal= polygon.polygonColor.substring(7, 9)
            opacity = opacityInHexadecimal.toInt(16).toDouble() / 255.0
        }else{
            realColor = polygon.polygonColor
        }

        // Builds one outer ring with no holes, taking each coordinate pair as (longitude,
        // latitude); the feature id is the polygon id as a string.
        return Feature.fromGeometry(
            com.mapbox.geojson.Polygon.fromLngLats(
                listOf(
                    polygon.polygonCoordinates.map { Point.fromLngLat(it.first, it.second) }
                )
            ),
            null,
            polygon.id.toString()
        ).apply {
            // These properties feed the layer's match expressions and filter; element_state starts
            // at the initial state and is rewritten on every change.
            addNumberProperty("element_id", polygon.id)
            addStringProperty("color", realColor)
            addNumberProperty("opacity", opacity)
            addStringProperty("element_state", state.toString())
            addStringProperty("disable_color", "#DDDDDD")
            addStringProperty("selected_color", getSelectedColor(realColor))
            addNumberProperty("disable_opacity", 0.5)
            // Selected opacity is 1.5 times the base: 0.502 becomes 0.753, and an opaque color
            // gives 1.5.
            addNumberProperty("selected_opacity", opacity + (0.5 * opacity))
        }
    }

    /**
     * Darkens a color by scaling its HSV value to 70%: "#FF0000" goes from value 1.0 to 0.7, a red
     * channel near 178; Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse, which then aborts initialize.
     */
    private fun getSelectedColor(color: String): String {
        val hsv = FloatArray(3)
        val parsedColor = Color.parseColor(color)
        Color.colorToHSV(parsedColor, hsv)
        hsv[2] *= 0.7f
        val darkerColor = Color.HSVToColor(hsv)
        // HSVToColor returns an opaque ARGB int, so the hex string always has eight digits and
        // characters 2 to 8 drop the alpha pair.
        return Integer.toHexString(darkerColor).substring(2, 8).let { "#$it" }
    }

    /**
     * Reapplies the same color and opacity match expressions that initialize sets.
     */
    override fun setSearchDisabledColor(searchDisabledColor: Int) {
        layer.fillColor(
            match {
                featureState { literal("element_state") }

                literal(PointManager.State.SEARCH_DISABLED.toString())
                get { literal("disable_color") }

                // selected
                literal(PointManager.State.SELECTED.toString())
                get { literal("selected_color") }

                get { literal("color") }
            }
        )
        layer.fillOpacity(
            match {
                featureState { literal("element_state") }

                literal(PointManager.State.SEARCH_DISABLED.toString())
                get { literal("disable_opacity") }

                // selected
                literal(PointManager.State.SELECTED.toString())
                get { literal("selected_opacity") }

                get { literal("opacity") }
            }
        )
    }

    override fun select(polygon: UIPolygon) {
        // Only a VISIBLE polygon can be selected; a disabled, hidden, search-dimmed or
        // beacon-detected one is left as is.
        if(polygon.state == PointManager.State.VISIBLE){
            Log.w("NewPolygonManager", "Select ->  id=${polygon.element.id}")
            updateState(polygon, PointManager.State.SELECTED)
        }
    }

    override fun deselect(polygon: UIPolygon) {
        Log.w("NewPolygonManager", "Deselect ->  id=${polygon.element.id}")
        // Restores the state held before selection, normally VISIBLE: VISIBLE → SELECTED →
        // VISIBLE.
        if (polygon.state == PointManager.State.SELECTED)
            updateState(polygon, polygon.previousState)
    }

    /**
     * Returns null for a null filter and, unlike filter, changes no polygon state and does not
     * touch the source.
     */
    fun initialFilter(filter: Filter?): List<UIPolygon>? {
        return filter?.let {
            searchEngine.filter(polygons, it)
        }
    }

    override fun filter(filter: Filter): List<UIPolygon> =
        searchEngine.filter(polygons, filter).let(::onSearchResult)

    override fun advancedSearch(filters: List<FilterCriteria>, search: String): List<UIPolygon> =
        searchEngine.advancedSearch(filters, polygons, search).let(::onSearchResult)

    /**
     * Matches turn VISIBLE unless hidden by level; a matching SELECTED polygon thus loses its
     * selection.
     */
    private fun onSearchResult(
        result: List<UIPolygon>
    ): List<UIPolygon> {
        result.forEach {
            updateState(
                it,
                if (it.state != PointManager.State.HIDDEN) PointManager.State.VISIBLE else it.state,
            )
        }
        // Non-matches are found by equality on a copy, so the shared list is not modified while
        // states change.
        polygons.toMutableList().apply {
            removeAll(result)
        }.forEach { polygon ->
            Log.w("MapV3Debug" , "id: ${polygon.element.id}" + "display? : ${polygon.element.isAlwaysDisplayed}")
            updateState(
                polygon,
                if (polygon.state == PointManager.State.HIDDEN) polygon.state
                else {
                    // Polygons marked always displayed stay on the map dimmed with the disable
                    // color at half opacity; the rest are filtered out.
                    if (polygon.element.isAlwaysDisplayed) {
                        PointManager.State.SEARCH_DISABLED
                    } else {
                        PointManager.State.SEARCH_HIDDEN
                    }
                }
            )
        }
        // The layer filter reads the feature property, so the rewritten features are pushed again.
        source.featureCollection(FeatureCollection.fromFeatures(polygons.map { it.feature }))
        // The result still contains DISABLED and SEARCH_DISABLED-free matches only; polygons
        // hidden by level or search are left out.
        return result.filter {
            it.state != PointManager.State.HIDDEN
                &&
            it.state != PointManager.State.SEARCH_HIDDEN
        }
    }

    /**
     * Every polygon on the chosen level becomes VISIBLE and the rest HIDDEN, which also clears
     * earlier search states; the map's feature state is only touched when notify is true.
     */
    override fun onLevelSelected(newLevelId: Long, notify: Boolean): List<UIPolygon> {
        polygons.forEach { polygon ->
            updateState(
                polygon,
                if (polygon.point.levelId == newLevelId) {
                    PointManager.State.VISIBLE
                } else {
                    PointManager.State.HIDDEN
                },
                updateMap = notify
            )
        }

        Log.w("NewPolygonManager", "Number of polygons visible: ${polygons.count { it.state == PointManager.State.VISIBLE }}, hidden = ${polygons.count { it.state == PointManager.State.HIDDEN }}")

        // Rewrites element_state on every feature, DISABLED ones included, so the pushed
        // collection matches the current states.
        val featuresToUpdate = polygons.map { uiPolygon ->
            uiPolygon.feature.apply {
                addStringProperty("element_state", uiPolygon.state.toString())
            }
        }

        // Mettre à jour la source avec toutes les features modifiées
        source.featureCollection(FeatureCollection.fromFeatures(featuresToUpdate))

        // Only VISIBLE polygons are returned, so disabled polygons on the level are not.
        return polygons.filter { it.state == PointManager.State.VISIBLE }
    }

    /**
     * Returns the currently visible polygons without changing any state.
     */
    override fun onLevelReselected(levelId: Long): List<UIPolygon> =
        polygons.filter { it.state == PointManager.State.VISIBLE }

    /**
     * Marks the matched polygons as BEACON_DETECTED unless they are hidden or disabled; one
     * already detected keeps its recorded previous state because updateState ignores a repeat.
     */
    override fun onBeaconDetected(beacon: ImaginaBeacon) {
        val elements = BeaconTools.getElementsByBeacon(polygons, beacon)
        elements.forEach { element ->
            if(element.state != PointManager.State.HIDDEN && element.state != PointManager.State.SEARCH_HIDDEN && element.state != PointManager.State.DISABLED) {
                updateState(
                    polygon = element,
                    state = PointManager.State.BEACON_DETECTED
                )
            }
        }

        // Polygons no longer matched return from BEACON_DETECTED to the state held before
        // detection.
        polygons.toMutableList().apply {
            removeAll(elements)
        }.forEach { polygon ->
            if (polygon.state == PointManager.State.BEACON_DETECTED)
                updateState(polygon, polygon.previousState)
        }

        // The detected source receives every matched element, whatever its state.
        detectedSource.featureCollection(elements.map(::generateDetectedFeature).let {
            FeatureCollection.fromFeatures(it)
        })
    }

    /**
     * Mutates and returns the very Feature the main source uses, so the pattern property stays on
     * it afterwards.
     */
    private fun generateDetectedFeature(polygon: UIPolygon): Feature {
        return polygon.feature.apply {
            addStringProperty(DETECTED_FILL_PATTERN_PROPERTY_KEY, DETECTED_FILL_PATTERN_PROPERTY_KEY)
        }
    }

    private fun updateState(
        polygon: UIPolygon,
        state: PointManager.State,
        updateMap: Boolean = true
    ) {
        // A repeated state or a DISABLED polygon makes the call a no-op, keeping previousState
        // unchanged.
        if (polygon.state != state && polygon.state != PointManager.State.DISABLED) {
            Log.w("NewPolygonManager", "updateState -> id=${polygon.element.id}, state=$state")
            // previousState is recorded before the change so deselect and beacon loss can return
            // to it.
            polygon.previousState = polygon.state
            polygon.state = state
            polygon.feature.addStringProperty("element_state", state.toString())
            // The property is always rewritten, but the color and opacity expressions only change
            // once the feature state is pushed here.
            if (updateMap) {
                setFeatureState(polygon.point.id.toString(),state)
            }
        }
    }

    private fun setFeatureState(id: String, state: PointManager.State) {
        Log.w("NewPolygonManager", "setFeatureState -> id=$id, state=$state")
        // The null source layer suits a GeoJSON source; the id must equal the feature id the
        // source was given.
        mapboxMap.setFeatureState("polygon_source", null, id, generateFeatureState(state))
    }

    /**
     * Builds the {"element_state": state name} map that the featureState match expressions read.
     */
    private fun generateFeatureState(state: PointManager.State): Value =
        Value.valueOf(hashMapOf("element_state" to state.toValue()))

    private fun PointManager.State.toValue(): Value = Value.valueOf(this.toString())

    override fun drawLabel(point: UIMapPoint<*>) {
        labelDrawer.drawLabel(point)
    }

    companion object {
        /**
         * These extensions return the detected source and layers only for this implementation and
         * null for any other IPolygonManager.
         */
        fun IPolygonManager.provideDetectedSource(): Source? = if (this is OptimizedPolygonManager) detectedSource else null
        fun IPolygonManager.provideDetectedLayer(): Layer? = if (this is OptimizedPolygonManager) detectedLayer else null
        fun IPolygonManager.provideDetectedLineLayer(): Layer? = if (this is OptimizedPolygonManager) detectedLineLayer else null

        /**
         * Does nothing for other implementations; for this one it must run before any state change
         * that updates the map.
         */
        fun IPolygonManager.setMapboxMapIfNeeded(mapboxMap: MapboxMap) {
            if (this is OptimizedPolygonManager)
                this.mapboxMap = mapboxMap
        }

        const val DETECTED_POLYGON_SOURCE_ID = "detected_polygon_source"
        const val DETECTED_POLYGON_LAYER_ID = "detected_polygon_layer"
        const val DETECTED_POLYGON_LINE_LAYER_ID = "detected_polygon_line_layer"
        private const val DETECTED_FILL_PATTERN_PROPERTY_KEY = "detected_fill_pattern"
    }

}
