/*
 * Common base for map items: it keeps id, level, title and tags, and computes normalized search
 * text once in the constructor for Searchable; beacon detection is left to each subclass.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable

abstract class MapElement: Searchable, BeaconDetectable {
    val id: Long
    val levelId: Long
    open val isAlwaysDisplayed: Boolean = false
    val title: String
    val tags: List<String>
    private val _searchableFields: List<String>

    constructor(id: Long, levelId: Long, title: String, tags: List<String>) {
        this.id = id
        this.levelId = levelId
        this.title = title
        this.tags = tags
        // Normalized tags followed by the normalized title
        _searchableFields = listOf(*tags.map { SearchEngine.normalize(it) }.toTypedArray(), SearchEngine.normalize(title))
    }

    /**
     * Example: tags ["a","b"] and title "t" give [normalize("a"), normalize("b"), normalize("t")].
     */
    override fun getSearchableFields(): List<String> {
        return _searchableFields
    }
}
