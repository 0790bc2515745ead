/*
 * Tracks the display state of map points so that search, level changes, taps and beacon detections
 * can decide what the map shows. It works on the inherited `elements` list through one guarded
 * state setter, which also saves the prior state in `previousState` so later steps can restore it.
 * Search and level handlers rewrite every element's state and return what should be drawn, while
 * tap selection keeps at most one element in `selectedElement`. Labels are drawn by the injected
 * `LabelDrawer`.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.util.Log
import com.mapbox.geojson.Feature
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapElement
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.LabelDrawer
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.utils.beacon.BeaconTools

abstract class PointManager<Element: UIMapElement<*>, L : Layer, S : Source>(
    private val searchEngine: SearchEngine,
    private val labelDrawer: LabelDrawer
) : Manager<Element, L, S>(), LabelDrawer by labelDrawer{

    enum class State(state: String) {
        VISIBLE("visible"),
        DISABLED("disabled"),
        SEARCH_DISABLED("search_disabled"),
        SEARCH_HIDDEN("search_hidden"),
        HIDDEN("hidden"),
        SELECTED("selected"),
        BEACON_DETECTED("beacon_detected");

        companion object {
            val State.isVisible: Boolean
                get() = this == VISIBLE

            val State.isSearchDisabled: Boolean
                get() = this == SEARCH_DISABLED

        }
    }

    private var selectedElement: Element? = null

    override fun filter(filter: Filter) = onSearchResult(searchEngine.filter(elements, filter))

    override fun advancedSearch(selectedFilters: List<FilterCriteria>, input: String) = onSearchResult(searchEngine.advancedSearch(selectedFilters, elements, input))

    /**
     * Does nothing when the state would not change or the element is DISABLED, so DISABLED
     * elements keep that state for good. Skipping equal states also keeps `previousState` from
     * being overwritten by the same value.
     */
    private fun updateState(element: UIMapElement<*>, newState: State) {
        if (element.state != newState && element.state != State.DISABLED) {
            element.previousState = element.state
            element.state = newState
        }
    }

    /**
     * Matches that are not HIDDEN become VISIBLE. Non-matches that are not HIDDEN become
     * SEARCH_DISABLED if always displayed, else SEARCH_HIDDEN. The returned list is the matches
     * minus those still hidden.
     */
    private fun onSearchResult(result: List<Element>): List<Element> {

        result.forEach { current ->
            updateState(current, if (current.state != State.HIDDEN) State.VISIBLE else current.state)
        }

        // Works on a copy so `elements` is left untouched. `removeAll` matches by equality.
        elements.toMutableList().apply {
            removeAll(result)
        }.forEach { current ->
            updateState(current, if (current.state != State.HIDDEN) {
                if (current.element.isAlwaysDisplayed) {
                    State.SEARCH_DISABLED
                } else {
                    State.SEARCH_HIDDEN
                }
            } else current.state)
        }

        return result.filter { it.state != State.HIDDEN && it.state != State.SEARCH_HIDDEN }
    }

    fun select(element: Element) {
        if (element.state == State.VISIBLE) {
            updateState(element, State.SELECTED)
            selectedElement = element

        }
    }

    /**
     * `selectedElement` is cleared even if the element was no longer SELECTED.
     */
    fun deselect(element: Element) {
        if (element.state == State.SELECTED) {
            updateState(element, element.previousState)
        }
        selectedElement = null
    }

    /**
     * Finds the element whose id equals the feature's `element_id`. If the same element is tapped
     * again, it goes SELECTED, then back to VISIBLE through `deselect`, then SELECTED again
     * through `select`, so it stays selected. An id with no match leaves the current selection
     * untouched and returns null.
     */
    fun onElementSelected(feature: Feature) : Element? {
        Log.w(TAG, "onElementSelected -> feature id = ${feature.getStringProperty("element_id")}")
        val result = elements.firstOrNull { it.element.id == feature.getNumberProperty("element_id").toLong() }

        if (result != null) {
            selectedElement?.let {
                deselect(it)
            }

            if (result.state == State.VISIBLE) {
                select(result)
            }
        }

        return result
    }

    /**
     * Elements on the new level become VISIBLE, and all others become HIDDEN. This overwrites any
     * search, selection or beacon state, except DISABLED.
     */
    override fun onLevelSelected(newLevelId: Long): List<Element> {
        elements.forEach { current ->
            updateState(current, if (current.element.levelId == newLevelId) State.VISIBLE else State.HIDDEN)
        }

        return elements.filter { it.state == State.VISIBLE }
    }

    /**
     * Keeps the current states and returns what is visible.
     */
    override fun onLevelReselected(levelId: Long): List<Element> {
        return elements.filter { it.state == State.VISIBLE }
    }

    /**
     * Matched elements that are not hidden or disabled become BEACON_DETECTED. A repeat detection
     * keeps the state, so `previousState` still holds the state from before the first detection.
     */
    fun onBeaconDetected(beacon: ImaginaBeacon, isCourse: Boolean) {
        val result = BeaconTools.getElementsByBeacon(elements, beacon)
        result.forEach { current ->
            if (current.state != State.HIDDEN && current.state != State.SEARCH_HIDDEN && current.state != State.DISABLED) {

                updateState(current, State.BEACON_DETECTED)
            }
        }

        // Unmatched elements that were BEACON_DETECTED go back to their saved `previousState`.
        elements.toMutableList().apply {
            removeAll(result)
        }.onEach { current ->
            if (current.state == State.BEACON_DETECTED) {
                updateState(current, current.previousState)
            }
        }.also {
            Log.w(TAG, "onBeaconDetected -> detectedElements=${elements.count { e -> e.state == State.BEACON_DETECTED }}, detectElem=${result.size}")
        }
    }

    override fun drawLabel(point: UIMapPoint<*>) = labelDrawer.drawLabel(point)

    companion object {
        private const val TAG = "MapV3Manager"
    }
}
