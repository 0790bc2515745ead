/*
 * Shows the selection marker on the map in its own symbol layer, fed by a GeoJSON source. Features
 * are added with `select` and removed all at once with `deselect`. The map only changes once
 * `updateSource` pushes the current feature list into the source. Search, level and per-element
 * hooks return empty results or do nothing, so the marker is never filtered.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria

class SelectionMarkerManager : Manager<Marker, SymbolLayer, GeoJsonSource>() {

    companion object {
        private const val LAYER_ID = "selection_marker_layer"
        private const val SOURCE_ID = "selection_marker_source"

        const val SELECTION_IMAGE_ID_PROPERTY_KEY = "selection_marker_image_id"
    }

    /**
     * The icon is the style image whose id is this constant. Ignoring placement and allowing
     * overlap means the marker always draws and does not hide other symbols.
     */
    override val layer: SymbolLayer = symbolLayer(LAYER_ID, SOURCE_ID) {
        iconImage(SELECTION_IMAGE_ID_PROPERTY_KEY)
        iconIgnorePlacement(true)
        iconAllowOverlap(true)
        iconSize(1.0)
    }

    /**
     * The contents are replaced only by `updateSource`.
     */
    override val source: GeoJsonSource = geoJsonSource(SOURCE_ID) {
        data("")
    }

    override fun filter(filter: Filter) = emptyList<Marker>()
    override fun advancedSearch(selectedFilters: List<FilterCriteria>, input: String) = emptyList<Marker>()

    override fun updateSource() {
        FeatureCollection.fromFeatures(features).also {
            source.featureCollection(it)
        }
    }

    override fun onLevelSelected(newLevelId: Long) = emptyList<Marker>()
    override fun onLevelReselected(levelId: Long) = emptyList<Marker>()

    /**
     * Earlier features are kept, so several markers can build up until `deselect` is called.
     */
    fun select(feature: Feature) {
        features.add(feature)
    }

    fun deselect() {
        features.clear()
    }

    /**
     * Markers are given as raw features through `select`, so this per-element hook does nothing.
     */
    override fun updateFeature(element: Marker) {}
}
