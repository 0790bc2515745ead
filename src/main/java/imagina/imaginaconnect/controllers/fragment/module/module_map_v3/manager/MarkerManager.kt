/*
 * Shows map markers as GeoJSON features in one symbol layer whose icon and visibility depend on
 * each feature's state. initialize turns Marker models into UIMarkers, stores them in elements,
 * empties features and starts loading every marker's images. A marker's feature only joins
 * features once its primary image load reports back, whether it succeeds or fails. The source is
 * then pushed in batches, each time the share of handled markers reaches a percentage step not yet
 * used. updateFeature later rewrites the state properties that the layer reads.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.MarkerImageHolder
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.MarkerImageLoader
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.OnMarkerImageLoadedListener
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.ressources.search.SearchEngine

class MarkerManager(
    searchEngine: SearchEngine,
    activity: Activity,
    private val markerImageHolder: MarkerImageHolder,
    labelDrawer: LabelDrawer
) : PointManager<UIMarker, SymbolLayer, GeoJsonSource>(searchEngine, labelDrawer), OnMarkerImageLoadedListener {

    override val layer: SymbolLayer =
        symbolLayer(LAYER_ID, SOURCE_ID) {
            // The icon id is read from the feature itself. SELECTED uses the selected image
            // property, SEARCH_DISABLED uses the search-disabled one, and any other state falls
            // back to the default image property.
            iconImage(
                match {
                    // element_state is first written by generateFeature and then refreshed by
                    // updateFeature.
                    get { literal("element_state") }
                    literal(PointManager.State.SELECTED.toString())
                    get { literal(SELECTED_IMAGE_PROPERTY_KEY) }
                    literal(PointManager.State.SEARCH_DISABLED.toString())
                    get { literal(SEARCH_DISABLED_IMAGE_PROPERTY_KEY) }
                    get { literal(IMAGE_PROPERTY_KEY) }
                }
            )
            // Placement is ignored and overlap is allowed, so every marker that passes the filter
            // is drawn even when its icon collides with another.
            iconIgnorePlacement(true)
            iconAllowOverlap(true)
            iconSize(1.0)
            // HIDDEN and SEARCH_HIDDEN markers stay in the source and are only kept off screen by
            // this filter.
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

    override val source: GeoJsonSource = geoJsonSource(SOURCE_ID)

    /**
     * This manager is passed as the listener, so load results come back through
     * onMarkerImageLoaded and onMarkerImageLoadFailed.
     */
    private val markerImageLoader: MarkerImageLoader = MarkerImageLoaderImpl(activity, this)

    // Number of markers whose primary image has been handled (loaded or failed).
    private var currentNumberOfMarkerLoaded = 0
    /**
     * Keys are percentages of elements whose primary image has been handled. A value turns true
     * once that step has triggered a source update, so each step fires at most once.
     */
    private val markerLoadingThreshold = hashMapOf(
        10.toFloat() to false,
        20.toFloat() to false,
        30.toFloat() to false,
        40.toFloat() to false,
        50.toFloat() to false,
        60.toFloat() to false,
        70.toFloat() to false,
        80.toFloat() to false,
        90.toFloat() to false,
        100.toFloat() to false
    )

    fun initialize(markers: List<Marker>): List<UIMarker> {
        Log.w(TAG, "Initializing MarkerManager...")

        // Disabled markers start as DISABLED and all others as VISIBLE. previousState starts equal
        // to state.
        val uiMarkers = markers.map { marker ->
            val state =
                if (marker.isDisabled) PointManager.State.DISABLED else
                    PointManager.State.VISIBLE

            UIMarker(
                marker = marker,
                feature = generateFeature(marker, state),
                state = state,
                previousState = state,
                imageId = generateMarkerImageId(marker.markerImage, marker.id),
                selectedImageId = generateMarkerImageId(marker.markerImageChecked, marker.id),
                searchDisabledImageId = generateMarkerImageId(marker.markerImageSearch, marker.id)
            ).also {
                // The three image ids are copied into feature properties so that the layer's match
                // expression can pick one per feature.
                it.feature.addStringProperty(IMAGE_PROPERTY_KEY, it.imageId)
                it.feature.addStringProperty(SELECTED_IMAGE_PROPERTY_KEY, it.selectedImageId)
                it.feature.addStringProperty(
                    SEARCH_DISABLED_IMAGE_PROPERTY_KEY,
                    it.searchDisabledImageId
                )
            }
        }

        elements.clear()
        elements.addAll(uiMarkers)

        // features is refilled one entry at a time by the image callbacks. The source therefore
        // shows no new markers until the first percentage step is reached.
        features.clear()

        // Load marker images
        uiMarkers.forEach { markerImageLoader.loadMarkerImage(it) }

        Log.w(TAG, "MarkerManager initialized !")

        return elements
    }

    /**
     * Only the two state properties change here; the image properties set in initialize stay as
     * they are. The source is not pushed, so callers must call updateSource afterwards.
     */
    override fun updateFeature(element: UIMarker) {
        Log.w(TAG, "Updating marker feature -> id=${element.element.id}")

        val feature = element.feature

        feature.addStringProperty("element_state", element.state.toString())
        feature.addStringProperty("element_previous_state", element.previousState.toString())
    }

    override fun updateSource() {
        // The whole collection is rebuilt from a copy of features on each call.
        source
            .featureCollection(FeatureCollection.fromFeatures(features.toList()))
    }

    private fun generateMarkerImageId(name: String, elementId: Long): String {
        // For example, image "pin" on marker 42 gives "pin_42", so markers that share an image
        // name still get separate ids.
        return "${name}_${elementId}"
    }

    private fun generateFeature(element: Marker, state: PointManager.State): Feature {
        return Feature
            .fromGeometry(Point.fromLngLat(element.longitude, element.latitude))
            .also {
                it.addNumberProperty("element_id", element.id)
                it.addStringProperty("element_state", state.toString())
            }
    }

    /**
     * Every image, primary or not, is stored in the holder under its id. Only the primary image
     * counts toward progress and adds the feature.
     */
    override fun onMarkerImageLoaded(uiMarker: UIMarker, bitmap: Bitmap, id: String, isPrimaryImage: Boolean) {
        // Save marker image into holder
        markerImageHolder.holdMarkerImage(id, bitmap)

        if (isPrimaryImage) {
            currentNumberOfMarkerLoaded++

            // Add the feature now that its primary image is handled.
            features.add(uiMarker.feature)

            drawLabel(uiMarker)

            // Find if it is time to update the source with its new elements
            val thresholdReached =
                markerLoadingThreshold.entries.firstOrNull { (key, value) ->
                    key <= currentNumberOfMarkerLoaded.toFloat() / elements.size * 100 && !value
                }

            if (thresholdReached != null) {
                // We can now update the source
                thresholdReached.setValue(true)
                updateSource()
            }
        }
    }

    /**
     * A failed primary image is counted and its feature is added just as on success. No bitmap is
     * stored and no label is drawn.
     */
    override fun onMarkerImageLoadFailed(uiMarker: UIMarker, id: String, isPrimaryImage: Boolean) {
        if (isPrimaryImage) {
            currentNumberOfMarkerLoaded++

            // Add the feature now that its primary image is handled.
            features.add(uiMarker.feature)

            // Find if it is time to update the source with its new elements
            val thresholdReached =
                markerLoadingThreshold.entries.firstOrNull { (key, value) ->
                    key <= currentNumberOfMarkerLoaded.toFloat() / elements.size * 100 && !value
                }

            if (thresholdReached != null) {
                // We can now update the source
                thresholdReached.setValue(true)
                updateSource()
            }
        }
    }

    companion object {
        private const val SOURCE_ID = "marker_source"
        /**
         * LAYER_ID is public while the source id is private.
         */
        const val LAYER_ID = "marker_layer"
        private const val TAG = "MapV3MarkerManager"

        // Feature property keys holding the marker image ids.
        private const val IMAGE_PROPERTY_KEY = "marker_image"
        private const val SELECTED_IMAGE_PROPERTY_KEY = "marker_image_selected"
        private const val SEARCH_DISABLED_IMAGE_PROPERTY_KEY = "marker_image_search_disabled"
    }
}
