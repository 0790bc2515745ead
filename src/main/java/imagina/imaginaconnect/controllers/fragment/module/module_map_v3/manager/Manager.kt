/*
 * Base for map managers that keep domain elements alongside the features, layer and source that
 * draw them. Subclasses fill elements and features, write an element's state into its features in
 * updateFeature and push features to the source in updateSource. redraw runs updateFeature for
 * every element before updateSource. The level, search and filter hooks each return a list of
 * elements.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import com.mapbox.geojson.Feature
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria

abstract class Manager<Element, L : Layer, S : Source> {

    abstract val layer: L
    abstract val source: S

    protected val elements = mutableListOf<Element>()
    protected val features = mutableListOf<Feature>()

    companion object {
        const val ELEMENT_TITLE_PROPERTY_KEY = "element_title"
        // Property keys written into features so that layer filters can match on them.
        const val ELEMENT_STATE_PROPERTY_KEY = "element_state"
        const val ELEMENT_PREVIOUS_STATE_PROPERTY_KEY = "element_previous_state"
        const val ELEMENT_ID_PROPERTY_KEY = "element_id"
    }

    fun redraw() {
        updateFeatures()
        updateSource()
    }

    /**
     * The default argument is the full element list, and redraw is the only caller.
     */
    private fun updateFeatures(elements: List<Element> = this.elements) {
        elements.forEach { element ->
            updateFeature(element)
        }
    }

    protected abstract fun updateSource()

    protected abstract fun updateFeature(element: Element)

    abstract fun onLevelSelected(newLevelId: Long): List<Element>

    abstract fun onLevelReselected(levelId: Long): List<Element>

    abstract fun advancedSearch(
        selectedFilters: List<FilterCriteria>,
        input: String
    ): List<Element>

    abstract fun filter(
        filter: Filter
    ): List<Element>
}
