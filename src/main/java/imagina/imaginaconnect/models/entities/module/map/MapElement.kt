/*
 * Common base for map items, each with an id, a level, a title and tags, that can be searched and
 * detected by beacon; its search fields are the normalized tags followed by the normalized title.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable

sealed class MapElement(
    val id: Long,
    val levelId: Long,
    val title: String,
    val tags: List<String>
) : Searchable, BeaconDetectable {

    /**
     * Defaults to false; MapPoint overrides it with a value passed to its constructor.
     */
    open val isAlwaysDisplayed: Boolean
        get() = false

    override val searchableFields: List<String>
        get() = _searchableFields

    // Normalized tags followed by the normalized title, computed once
    private val _searchableFields: List<String> =
        listOf(*tags.map { SearchEngine.normalize(it) }.toTypedArray(), SearchEngine.normalize(title))

}
