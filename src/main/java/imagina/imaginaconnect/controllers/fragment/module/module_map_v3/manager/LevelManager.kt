/*
 * Keeps the map's levels for MapLevelAdapterV3, tracks which one is selected, and reports
 * selections to an outside listener. initialize builds the UI levels and picks a first selection,
 * and taps come back from the adapter through onLevelSelected. Search and filter calls run
 * SearchEngine over the elements given to initialize, then enable or disable each level by whether
 * it holds a match. When the selected level loses its matches, the selection moves, and every
 * change is pushed to the adapter.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.MapLevelAdapterV3
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UILevel
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapElement
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.Level
import imagina.imaginaconnect.ressources.search.Filter
import imagina.imaginaconnect.ressources.search.FilterCriteria
import imagina.imaginaconnect.ressources.search.SearchEngine

class LevelManager : MapLevelAdapterV3.OnLevelSelectedListener {
    val adapter by lazy { MapLevelAdapterV3(this) }
    private val searchEngine by lazy { SearchEngine() }

    var onLevelSelectedListener: OnLevelSelectedListener? = null

    private val levels = mutableListOf<UILevel>()
    /**
     * DEFAULT_LEVEL marks "nothing selected", and the search code compares against it to skip that
     * case.
     */
    private var selectedLevel: UILevel = DEFAULT_LEVEL
    private var allElements: List<UIMapElement<*>> = emptyList()

    fun initialize(levels: List<Level>, allElements: List<UIMapElement<*>>, createPositionLevel: Boolean) {
        this.allElements = allElements
        val mutableLevelList = levels.toMutableList()

        if (createPositionLevel) {
            mutableLevelList.add(0, Level.createPositionLevel())
        }

        // The reversed copy is numbered from its last level, so [P, A, B, C] gives C=0, B=1, A=2,
        // P=3, and the position level added at the front gets the highest position.
        mutableLevelList.asReversed().forEachIndexed { index, level ->
            // -2 : identifiant du niveau de position
            if (level.id == Level.POSITION_LEVEL) {
                this.levels.add(UILevel.createPosition(level, index))
            } else {
                this.levels.add(UILevel.create(level, index))
            }
        }

        // If no model level is flagged as selected, the first real level (neither the default nor
        // the position level) is chosen; if there is none, the list is shown with nothing
        // selected.
        if (!this.levels.any { it.level.isSelected }) {
            val level = this.levels.firstOrNull { it.level.id != Level.DEFAULT_LEVEL && it.level.id != Level.POSITION_LEVEL }
            if (level != null) {
                selectLevel(level, true)
            } else {
                adapter.submitList(this.levels) //Callback
                return
            }
        } else {
            val selectedLevel = this.levels.firstOrNull { it.level.isSelected }
            if (selectedLevel != null) { //toujours le cas
                selectLevel(selectedLevel, true)
            }
        }

        adapter.submitList(this.levels) //Callback
    }

    fun removePositionLevel() {
        // The position level is found by its adapter item type and removed from both the list and
        // the adapter.
        val positionLevel = this.levels.firstOrNull { it.type == MapLevelAdapterV3.POSITION_BUTTON_TYPE }
        positionLevel?.let {
            this.levels.remove(it)
            adapter.removeItem(it)
        }
    }


    override fun onLevelSelected(uiLevel: UILevel, position: Int) {
        // Tapping the current level only reports a reselection, and a level disabled by the search
        // cannot be chosen.
        if (uiLevel.level.id == selectedLevel.level.id) {
            onLevelSelectedListener?.onLevelReselected(uiLevel)
        } else if (uiLevel.state != LevelState.SEARCH_DISABLED) {
            deselectLevel(selectedLevel)
            selectLevel(uiLevel, true)
        }
    }

    private fun selectLevel(uiLevel: UILevel, notify: Boolean) {
        // Disabled levels are skipped, so selectedLevel keeps its previous value.
        if (uiLevel.state != LevelState.SEARCH_DISABLED) {
            uiLevel.state = LevelState.SELECTED
            if (notify) adapter.notifyItemChanged(uiLevel.position)
            onLevelSelectedListener?.onLevelSelected(uiLevel)
            selectedLevel = uiLevel
        }
    }

    private fun deselectLevel(uiLevel: UILevel) {
        if (uiLevel.state != LevelState.SEARCH_DISABLED) {
            uiLevel.state = LevelState.NORMAL
            adapter.notifyItemChanged(uiLevel.position)
            selectedLevel = DEFAULT_LEVEL
        }
    }


    fun onBeaconDetected(beacon: ImaginaBeacon) {

    }

    fun advancedSearch(filters: List<FilterCriteria>, search: String): Long? =
        onSearchResult(searchEngine.advancedSearch(filters, allElements, search))

    fun onFilterSelected(filter: Filter): Long? =
        onSearchResult(searchEngine.filter(allElements, filter))

    /**
     * Returns the id of a level that became selected because of this search, or null when the
     * selection did not move.
     */
    private fun onSearchResult(result: List<UIMapElement<*>>): Long? {
        var selectedLevelId: Long? = null

        // Holds the distinct level ids of all matches in order of first appearance, and the first
        // one decides the fallback selection below.
        val levelIds = mutableListOf<Long>()
        result.forEach { element ->
            val levelId = element.element.levelId
            if (!levelIds.contains(levelId)) levelIds.add(levelId)
        }

        // The position level is never touched by search. A matching level goes back to SELECTED if
        // it was selected before being disabled, keeps SELECTED, or else becomes NORMAL, and a
        // level with no match becomes SEARCH_DISABLED, even the selected one.
        levels.filter { it.level.id != Level.POSITION_LEVEL }.forEach { level ->
            level.state = if (levelIds.contains(level.level.id)) {
                when (level.state) {
                    LevelState.SEARCH_DISABLED_SELECTED -> {
                        selectedLevelId = level.level.id
                        LevelState.SELECTED
                    }
                    LevelState.SELECTED -> LevelState.SELECTED
                    else -> LevelState.NORMAL
                }
            } else {
                LevelState.SEARCH_DISABLED
            }
        }


        // Example: level 5 is selected and the matches lie on levels 3 and 7, so level 3 becomes
        // selected and 3 is returned. With no matches, level 5 becomes SEARCH_DISABLED_SELECTED
        // instead, and a later search matching it restores SELECTED and returns 5.
        if (selectedLevel != DEFAULT_LEVEL && selectedLevel.level.id != Level.POSITION_LEVEL && !levelIds.contains(selectedLevel.level.id)) {
            if (levelIds.isNotEmpty()) {
                // first throws if no level has this id, so every matched element's levelId must
                // belong to a level given to initialize.
                val resultLevel = levels.first { it.level.id == levelIds.first() }
                resultLevel.state = LevelState.SELECTED
                selectedLevelId = resultLevel.level.id
                selectedLevel = resultLevel
            } else {
                selectedLevel.state = LevelState.SEARCH_DISABLED_SELECTED
            }
        }

        // Many rows change state in place, so the whole list is redrawn.
        adapter.notifyDataSetChanged()

        return selectedLevelId
    }


    /**
     * onLevelSelected fires whenever a level becomes selected, including during initialize, while
     * onLevelReselected fires when the current level is tapped again.
     */
    interface OnLevelSelectedListener {
        fun onLevelReselected(uiLevel: UILevel)
        fun onLevelSelected(uiLevel: UILevel)
    }

    enum class LevelState {
        /**
         * Le niveau n'est ni désactivé ni selectionné
         */
        NORMAL,

        /**
         * Le niveau est selectionné
         */
        SELECTED,

        /**
         * Le niveau est sélectionné, mais il est désactivé par le filtre de la recherche
         */
        SEARCH_DISABLED_SELECTED,

        /**
         * Le niveau est désactivé par le filtre de la recherche
         */
        SEARCH_DISABLED,

        /**
         * Un beacon a été détecté dans le niveau
         */
        BEACON_DETECTED
    }

    companion object {
        /**
         * An empty level at position 0, shared by every manager and used only as the no-selection
         * marker.
         */
        private val DEFAULT_LEVEL = UILevel.create(Level.createEmptyLevel(), position = 0)
    }
}
