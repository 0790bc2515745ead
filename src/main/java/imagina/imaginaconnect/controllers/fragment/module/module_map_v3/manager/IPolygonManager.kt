package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import androidx.annotation.ColorInt

import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIPolygon
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.Polygon
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchEngine

/**
 * Contract for a manager that owns one GeoJSON source and one fill layer for polygons.
 * Initialization, level changes, filtering and search each return a list of UIPolygon.
 */
interface IPolygonManager {

    /**
     * The layer used to draw the polygons.
     */
    val layer: FillLayer

    /**
     * The source used to draw the polygons.
     */
    val source: GeoJsonSource

    /**
     * The list of the managed polygons.
     */
    val polygons: List<UIPolygon>

    /**
     * Set a new search disabled color.
     */
    fun setSearchDisabledColor(@ColorInt searchDisabledColor: Int)

    /**
     * Initialize the source with the polygons to display first.
     *
     * @param polygons the polygons to display.
     */
    fun initialize(polygons: List<Polygon>): List<UIPolygon>

    /**
     * A beacon was detected. Notify the manager about it.
     *
     * @param beacon the detected beacon.
     */
    fun onBeaconDetected(beacon: ImaginaBeacon)

    /**
     * A new level as been selected.
     *
     * @param newLevelId the new level id that's been selected.
     * @param notify whether the level change has to be notified.
     */
    fun onLevelSelected(newLevelId: Long, notify: Boolean): List<UIPolygon>

    /**
     * A level that was already selected was selected again, force update.
     *
     * @param levelId the new level id that's been reselected.
     */
    fun onLevelReselected(levelId: Long): List<UIPolygon>

    /**
     * Filter the polygons.
     *
     * @param filter the filter to apply.
     * @return the filtered polygons.
     */
    fun filter(filter: Filter): List<UIPolygon>

    /**
     * Apply advanced filter: some [FilterCriteria] has been selected manually by the user and some
     * text can be associated with those filters.
     *
     * @param filters The list of filters which have been selected.
     * @param search The text to find in the filters.
     */
    fun advancedSearch(filters: List<FilterCriteria>, search: String): List<UIPolygon>

    /**
     * Select a specific polygon among all the other.
     *
     * @param polygon the polygon to select.
     */
    fun select(polygon: UIPolygon)

    /**
     * Deselect a polygon.
     */
    fun deselect(polygon: UIPolygon)

    /**
     * Style IDs must be unique within a map style. These differ from the label manager's
     * label_source and label_layer, so both can be added to the same style.
     */
    companion object {
        /**
         * The ID of the polygon source which contains all the polygons to display on a level.
         */
        const val SOURCE_ID = "polygon_source"

        /**
         * The ID of the polygon layer which handle the polygons.
         */
        const val LAYER_ID = "polygon_layer"

        /**
         * Polygon source property keys.
         */
        const val COLOR_PROPERTY_KEY = "color"

        // Each key names a per-feature property in the polygon source. Code that writes these
        // properties and layer expressions that read them must use the same strings.
        const val OPACITY_PROPERTY_KEY = "opacity"

        const val DISABLED_COLOR_PROPERTY_KEY = "disable_color"

        const val DISABLED_OPACITY_PROPERTY_KEY = "disable_opacity"

        const val SELECTED_COLOR_PROPERTY_KEY = "selected_color"

        const val SELECTED_OPACITY_PROPERTY_KEY = "selected_opacity"

        fun newOptimizedInstance(
            searchEngine: SearchEngine,
            labelDrawer: LabelDrawer
        ): IPolygonManager {
            // This is the only factory here, and it returns the optimized implementation behind
            // the interface type.
            return OptimizedPolygonManager(searchEngine, labelDrawer)
        }
    }
}
